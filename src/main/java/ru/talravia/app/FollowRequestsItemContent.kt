/*
 * Renders one follow-request row inside a lazy list and runs the confirm and delete actions for
 * that requester. Each row reads its user by index from items and derives a trimmed username that
 * drives both the visible handle and profile navigation. Two caller-owned sets of in-flight user
 * ids disable both buttons while either request for that user is running. Each action adds the id
 * to its set, calls the notifications API in the given coroutine scope, and removes the id
 * afterwards. On success it drops the user from the shared users list and publishes that list as a
 * Success screen state. On failure it shows a toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * Every state holder passed in belongs to the caller and is shared by all rows. Rows read from
 * items but write their removals to users and screenState.
 */
internal class FollowRequestsItemContent(
    private val items: List<PublicUserSummary>,
    private val onOpenProfile: (String) -> Unit,
    private val context: Context,
    private val confirmingUserIds: MutableState<Set<String>>,
    private val deletingUserIds: MutableState<Set<String>>,
    private val coroutineScope: CoroutineScope,
    private val notificationsApi: BackendNotificationsApi,
    private val userId: String,
    private val muted: Color,
    private val users: MutableState<List<PublicUserSummary>>,
    private val screenState: MutableState<ScreenState>,
) {
    /**
     * Called like a composable function with a row index. The index must be within the bounds of
     * items, or items[index] throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val user = items[index]
        // Trimming means a whitespace-only username counts as empty. For example, "  bob " becomes
        // "bob".
        val openTag = user.username.trim()
        // These flags are read from the current set values on each recomposition, so a row updates
        // when either set is replaced.
        val isConfirming = user.id in confirmingUserIds.value
        val isDeleting = user.id in deletingUserIds.value
        val canOpenProfile = openTag.isNotEmpty()
        // Keyed on openTag, onOpenProfile and context, so the lambda is rebuilt only when one of
        // them changes. It navigates using the trimmed username.
        val onOpenProfileClick =
            remember(openTag, onOpenProfile, context) {
                {
                    val nick = openTag
                    if (nick.isNotEmpty()) {
                        onOpenProfile(nick)
                    } else {
                        Toast
                            .makeText(
                                context,
                                talraviaUi(context, R.string.talravia_ui_1a7),
                                Toast.LENGTH_SHORT,
                            ).show()
                    }
                }
            }
        // The whole row is clickable only when a username exists. Because clickable comes before
        // padding, the padded area is part of the touch target too.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        enabled = canOpenProfile,
                        onClick = onOpenProfileClick,
                    ).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FeedUserAvatar(
                imageUrl = user.avatarUrl,
                fallbackName =
                    openTag.ifBlank { user.id.takeLast(6) }, // если username пустой — короткий id
                size = 42.dp,
            )
            // weight(1f) gives the text column all remaining width. This keeps both buttons at the
            // end of the row and makes long names ellipsize instead of pushing the buttons off
            // screen.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .padding(start = 12.dp, end = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a blank username and id "abc1234567", this shows "@234567". An id
                    // shorter than six characters is shown whole.
                    Text(
                        text = "@" + openTag.ifBlank { user.id.takeLast(6) },
                        color = TalraviaAdaptiveColors.primaryText(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    TalraviaUserBadge(
                        isVerified = user.isVerified,
                        isAdmin = user.isAdmin,
                        iconSize = 14.dp,
                    )
                }
                // The name may be null. The line is omitted when the name is null or blank after
                // trimming.
                val displayNameLine = user.name?.trim().orEmpty()
                if (displayNameLine.isNotEmpty()) {
                    Text(
                        text = displayNameLine,
                        color = muted,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Keyed on both flags, so the lambda always captures this composition's in-progress
            // state. The guard also rejects a click that lands before the disabled button
            // recomposes.
            val onConfirmClick: () -> Unit =
                remember(isConfirming, isDeleting, user, coroutineScope, notificationsApi, userId, context) {
                    {
                        if (isConfirming || isDeleting) {
                            // ignore
                        } else {
                            // The id is added before launching, so both buttons for this row
                            // disable on the next recomposition. Both actions check both sets.
                            confirmingUserIds.value = confirmingUserIds.value + user.id
                            coroutineScope.launch {
                                val ok =
                                    notificationsApi.confirmFollowerRequest(
                                        accessToken = TokenStore.getAccessToken().orEmpty(),
                                        userId = userId,
                                        requesterUserId = user.id,
                                    )
                                // The id is cleared whatever the result, so the buttons re-enable
                                // after a failed request.
                                confirmingUserIds.value = confirmingUserIds.value - user.id
                                if (ok) {
                                    // filterNot removes every entry with this id. The screen state
                                    // becomes Success even if the list is now empty.
                                    users.value = users.value.filterNot { it.id == user.id }
                                    screenState.value = ScreenState.Success(users.value)
                                } else {
                                    Toast
                                        .makeText(
                                            context,
                                            fromRequestsActionFailedMessage(context),
                                            Toast.LENGTH_SHORT,
                                        ).show()
                                }
                            }
                        }
                    }
                }
            Button(
                onClick = onConfirmClick,
                modifier = Modifier.height(34.dp),
                enabled = !isConfirming && !isDeleting,
                shape = RoundedCornerShape(10.dp),
            ) {
                confirmLabel(isConfirming)
            }

            // This mirrors confirm, but tracks progress in deletingUserIds and calls
            // deleteFollowerRequest. On success it removes the user from the list the same way.
            val onDeleteClick: () -> Unit =
                remember(isConfirming, isDeleting, user, coroutineScope, notificationsApi, userId, context) {
                    {
                        if (isConfirming || isDeleting) {
                            // ignore
                        } else {
                            deletingUserIds.value = deletingUserIds.value + user.id
                            coroutineScope.launch {
                                val ok =
                                    notificationsApi.deleteFollowerRequest(
                                        accessToken = TokenStore.getAccessToken().orEmpty(),
                                        userId = userId,
                                        requesterUserId = user.id,
                                    )
                                deletingUserIds.value = deletingUserIds.value - user.id
                                if (ok) {
                                    users.value = users.value.filterNot { it.id == user.id }
                                    screenState.value = ScreenState.Success(users.value)
                                } else {
                                    Toast
                                        .makeText(
                                            context,
                                            fromRequestsActionFailedMessage(context),
                                            Toast.LENGTH_SHORT,
                                        ).show()
                                }
                            }
                        }
                    }
                }
            // Uses the same enabled rule as confirm, so a delete cannot start while a confirm for
            // this user is running.
            TextButton(
                onClick = onDeleteClick,
                modifier = Modifier.height(34.dp),
                enabled = !isConfirming && !isDeleting,
            ) {
                deleteLabel(isDeleting)
            }
        }
        // A divider is drawn under every row, including the last one.
        HorizontalDivider(
            thickness = 1.dp,
            color = TalraviaAdaptiveColors.surfaceVariant(),
        )
    }
}
