/*
 * Draws one participant row in a lazy list, picked by index from a list of user ids. The row looks
 * the id up in a shared participant map and derives a display name and a role label from it. It
 * then shows an avatar or an initial, the name, the role, a chevron and a divider. A tap is only
 * enabled when the participant has a username. The tap passes the shared mutable states to
 * createParticipantProfileOpener.
 */
package ru.talravia.app

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.Locale
import ru.talravia.core.network.PublicUserSummary

internal class GroupChatStubItemContent(
    private val items: List<String>,
    private val activeManagementMode: ChannelManagementSheetMode,
    private val normalizedAdminId: String,
    private val participantsByIdDelegate: MutableState<Map<String, PublicUserSummary>>,
    private val context: Context,
    private val channelManagementSheetModeDelegate: MutableState<ChannelManagementSheetMode?>,
    private val isGroupSettingsVisibleDelegate: MutableState<Boolean>,
    private val onOpenProfile: (String) -> Unit,
) {
    /**
     * Called once per lazy item; index must lie within items, or the lookup throws.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val userId = items[index]
        // Reading the state's value during composition ties this row to the map, so the row
        // recomposes when participant data changes. A missing entry gives null.
        val participant = participantsByIdDelegate.value[userId]
        // Username is empty when the participant is missing or has only whitespace. It gates both
        // clickability and the chevron. For example, a missing participant with id "abc123def456"
        // falls through to the display name "23def456".
        val username = participant?.username?.trim().orEmpty()
        // Falls back from username to name, then to the tail of the user id.
        val displayName = username
            .ifEmpty { participant?.name?.trim().orEmpty() }
            .ifEmpty { userId.takeLast(8).ifBlank { "unknown" } }
        // In Administrators mode every row gets the administrator label. Otherwise only the id
        // exactly equal to normalizedAdminId gets it, and all others get the subscriber label.
        val role = if (activeManagementMode == ChannelManagementSheetMode.Administrators || userId == normalizedAdminId) {
            "Администратор"
        } else {
            "Подписчик"
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp)
                .clickable(
                    enabled = username.isNotEmpty(),
                    onClick = remember(
                        participantsByIdDelegate,
                        context,
                        channelManagementSheetModeDelegate,
                        isGroupSettingsVisibleDelegate,
                        onOpenProfile,
                        userId,
                    ) {
                        // remember keys on the states, the callback and userId, so the click
                        // lambda is rebuilt only when one of them changes, not on every
                        // recomposition.
                        createParticipantProfileOpener(
                            userId,
                            onOpenProfile,
                            participantsByIdDelegate,
                            context,
                            channelManagementSheetModeDelegate,
                            isGroupSettingsVisibleDelegate
                        )
                    },
                )
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null or blank avatarUrl both fall to the placeholder circle.
            if (!participant?.avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = participant?.avatarUrl,
                    contentDescription = displayName,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(TalraviaAdaptiveColors.fieldBackground()),
                    contentAlignment = Alignment.Center,
                ) {
                    // displayName is never blank because the fallback chain ends at "unknown", so
                    // one character always exists. For example, "ivan" shows "I", uppercased by
                    // the device's default locale.
                    Text(
                        text = displayName.take(1).uppercase(Locale.getDefault()),
                        color = TalraviaAdaptiveColors.secondaryText(),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The weight gives the column all width left over by the avatar, spacer and chevron,
            // so long names ellipsize instead of pushing the chevron out.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = displayName,
                    color = TalraviaAdaptiveColors.primaryText(),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = role,
                    color = TalraviaAdaptiveColors.secondaryText(),
                    fontSize = 13.sp,
                )
            }
            // The chevron is made transparent rather than omitted, so clickable and non-clickable
            // rows keep the same layout.
            Text(
                text = "›",
                color = if (username.isNotEmpty()) TalraviaAdaptiveColors.secondaryText() else Color.Transparent,
                fontSize = 24.sp,
            )
        }
        // The divider is emitted after every row, including the last one.
        HorizontalDivider(color = TalraviaAdaptiveColors.softDivider())
    }
}
