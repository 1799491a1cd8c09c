/*
 * Draws the header of the chat list: a left round button, a centred title or calls tab switcher, a
 * right new-chat button, and a search field. The caller owns all state as MutableState values.
 * This code reads them to choose what to draw and writes them from click handlers, so each write
 * makes the caller recompose with the new mode. Archive mode and calls mode are the two sub-modes;
 * calls mode hides both the search field and the new-chat button. Tapping the Contacts tab without
 * permission calls requestContactsPermission with the given launcher; this code never sets
 * contactsPermissionGranted itself.
 */
package ru.talravia.app

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.PublicUserSummary

/**
 * The extension on LazyItemScope means this can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.ChatsStubScreenItem(
    surfaceColor: Color,
    query: MutableState<String>,
    isArchiveMode: MutableState<Boolean>,
    isCallsMode: MutableState<Boolean>,
    callsModeTab: MutableState<CallsModeTab>,
    startConversationQuery: MutableState<String>,
    startConversationState: MutableState<String>,
    startConversationUsers: MutableState<List<PublicUserSummary>>,
    showStartConversationSheet: MutableState<Boolean>,
    openedSwipeRowKey: MutableState<String?>,
    contactsPermissionGranted: MutableState<Boolean>,
    contactsPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    mutedColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(surfaceColor)
                    .clickable {
                        // The left button is a three-way switch. From archive it returns to
                        // messages, not to calls. From calls it returns to messages and resets the
                        // tab to All. From messages it enters calls. Example: archive, tap,
                        // messages, tap, calls. Each branch clears the query, so a search typed in
                        // one mode never filters another.
                        if (isArchiveMode.value) {
                            isArchiveMode.value = false
                            query.value = ""
                        } else if (isCallsMode.value) {
                            isCallsMode.value = false
                            callsModeTab.value = CallsModeTab.All
                            query.value = ""
                        } else {
                            isCallsMode.value = true
                            // Calls and archive are kept exclusive, so the header never has both
                            // sub-modes set at once.
                            isArchiveMode.value = false
                            callsModeTab.value = CallsModeTab.All
                            query.value = ""
                        }
                        // Runs after every branch, so a swipe row left open in the previous list
                        // is closed on every mode change.
                        openedSwipeRowKey.value = null
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (isArchiveMode.value || isCallsMode.value) {
                        Icons.Outlined.ArrowBackIosNew
                    } else {
                        Icons.Outlined.Call
                    },
                    contentDescription = if (isArchiveMode.value || isCallsMode.value) "Back" else "Calls",
                    tint = TalraviaAdaptiveColors.primaryText()
                )
            }
            if (isCallsMode.value) {
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .clip(RoundedCornerShape(24.dp))
                        .background(surfaceColor)
                        .padding(horizontal = 4.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each triple holds the tab, its label and its horizontal padding. The longer
                    // Contacts label gets 20dp instead of 26dp.
                    val tabs = listOf(
                        Triple(CallsModeTab.All, "Все", 26.dp),
                        Triple(CallsModeTab.Contacts, "Контакты", 20.dp)
                    )
                    tabs.forEach { (tab, label, horizontalPadding) ->
                        val selected = callsModeTab.value == tab
                        Box(
                            modifier = Modifier
                                .height(44.dp)
                                .clip(RoundedCornerShape(22.dp))
                                .background(if (selected) Color(0xFFDCDCE1) else Color.Transparent)
                                .clickable {
                                    // The tab is switched before the permission check, so Contacts
                                    // shows as selected even while the request is pending or after
                                    // it is denied.
                                    callsModeTab.value = tab
                                    // The permission is requested only when Contacts is tapped and
                                    // not yet granted. Tapping All, or tapping Contacts once
                                    // granted, launches nothing.
                                    if (tab == CallsModeTab.Contacts && !contactsPermissionGranted.value) {
                                        requestContactsPermission(contactsPermissionLauncher)
                                    }
                                }
                                .padding(horizontal = horizontalPadding),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = label,
                                color = TalraviaAdaptiveColors.primaryText(),
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }
                }
            } else {
                // Outside calls mode the centre shows a plain title, "Архив" in archive mode and
                // "Сообщения" otherwise.
                Text(
                    text = if (isArchiveMode.value) "Архив" else "Сообщения",
                    modifier = Modifier.align(Alignment.Center),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The new-chat button exists only in plain messages mode, where neither sub-mode flag
            // is set.
            if (!isArchiveMode.value && !isCallsMode.value) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(56.dp)
                        .clip(CircleShape)
                        .background(surfaceColor)
                        .clickable {
                            // The sheet's query, results and status text are reset before it is
                            // shown, so results from an earlier search never appear in a freshly
                            // opened sheet.
                            startConversationQuery.value = ""
                            startConversationUsers.value = emptyList()
                            startConversationState.value = "Введите username для поиска"
                            showStartConversationSheet.value = true
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Edit,
                        contentDescription = "Новый чат",
                        tint = TalraviaAdaptiveColors.primaryText()
                    )
                }
            } else {
                // The same-sized Spacer keeps a 56dp slot at the end, so the header height and the
                // centred title stay the same whether or not the button is drawn.
                Spacer(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(56.dp)
                )
            }
        }

        // Calls mode has no search field. In messages and archive mode the same query state backs
        // the field, and the placeholder tells the two modes apart.
        if (!isCallsMode.value) {
            // The field is controlled: it shows query.value and writes each edit straight back, so
            // the caller sees every keystroke through the shared state.
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = true,
                singleLine = true,
                placeholder = {
                    Text(
                        if (isArchiveMode.value) "Поиск по архиву" else "Поиск",
                        color = mutedColor,
                        fontSize = 17.sp
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = Icons.Outlined.Search,
                        contentDescription = "Search"
                    )
                },
                shape = RoundedCornerShape(18.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = surfaceColor,
                    unfocusedContainerColor = surfaceColor,
                    disabledContainerColor = surfaceColor,
                    focusedBorderColor = Color.Transparent,
                    unfocusedBorderColor = Color.Transparent,
                    disabledBorderColor = Color.Transparent
                )
            )
        }
    }

}
