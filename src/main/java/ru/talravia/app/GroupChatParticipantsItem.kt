/*
 * Renders a rounded card inside a lazy list: an invite row on top, then one row per id in
 * orderedIds, in that order. Each participant row looks up its summary in participantsById for
 * name and avatar. It compares its id with currentUserId and adminUserId to pick the status text,
 * the trailing marker and whether the row is tappable. Taps go out through onInvite and
 * onParticipantTap, and the card keeps no state of its own.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ru.talravia.core.network.PublicUserSummary

@Composable
internal fun LazyItemScope.GroupChatParticipantsItem(
    card: Color,
    onInvite: () -> Unit,
    orderedIds: List<String>,
    dividerColor: Color,
    participantsById: Map<String, PublicUserSummary>,
    currentUserId: String?,
    adminUserId: String?,
    onParticipantTap: ((String) -> Unit)?,
    isUpdatingParticipants: Boolean,
    fieldColor: Color
) {
    // Trimmed only to test for emptiness. The per-row match below compares against adminUserId as
    // passed, so a null or all-blank admin id marks no row.
    val adminIdKey = adminUserId?.trim().orEmpty()
    Column(
        modifier = Modifier.Companion.padding(horizontal = 20.dp, vertical = 0.dp).clip(RoundedCornerShape(26.dp)).background(card),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Companion.Start
    ) {
        // The whole 72dp row is the tap target, so the invite action fires anywhere along its
        // width, not just on the label.
        Row(
            modifier = Modifier.Companion.fillMaxWidth().height(72.dp).clickable(
                enabled = true,
                onClickLabel = null,
                role = null,
                onClick = onInvite
            ).padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            Text("+", color = Color(4278879487L), fontSize = 42.sp)
            Spacer(modifier = Modifier.width(16.dp))
            Text("Пригласить", color = Color(4278879487L), fontSize = 18.sp)
        }
        // A divider is drawn before every participant row. It separates the invite row from the
        // first participant, and no divider follows the last one. With an empty list, only the
        // invite row shows.
        orderedIds.forEachIndexed { index, participantId ->
            HorizontalDivider(
                color = dividerColor,
                thickness = 1.dp
            )
            // An id missing from the map leaves summary null, so the name falls through to the id
            // tail. For example, id "abc123def456" shows as "23def456", and an id shorter than
            // eight characters is shown whole.
            val summary = participantsById[participantId]
            // Display name: username, then name, then the id's tail
            val username = summary?.username?.takeIf { it.isNotBlank() }
                ?: summary?.name?.takeIf { it.isNotBlank() }
                ?: participantId.takeLast(8).ifBlank { "unknown" }
            // Status is decided by id alone: only the row matching currentUserId reads as online,
            // and every other row reads as offline.
            val status = if (participantId == currentUserId) "в сети" else "не в сети"
            val isAdminRow = adminIdKey.isNotEmpty() && participantId == adminUserId
            // A row stays inert when there is no callback, while an update is in progress, and on
            // the viewer's own row. onClick still uses a safe call because the callback is
            // nullable.
            val canManageRow = onParticipantTap != null && !isUpdatingParticipants && participantId != currentUserId
            Row(
                modifier = Modifier.Companion.fillMaxWidth().height(78.dp).clickable(
                    enabled = canManageRow,
                    onClick = { onParticipantTap?.invoke(participantId) }
                ).padding(horizontal = 20.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                Box(
                    modifier = Modifier.Companion.size(48.dp)
                        .clip(CircleShape)
                        .background(fieldColor),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    // A blank URL counts as missing, so the person icon is drawn instead of an
                    // empty image.
                    val avatarUrl = summary?.avatarUrl?.takeIf { it.isNotBlank() }
                    if (avatarUrl != null) {
                        // Crop fills the 48dp box, which the clip above turns into a circle.
                        AsyncImage(model = avatarUrl, contentDescription = "Аватар", modifier = Modifier.Companion.fillMaxSize(), contentScale = ContentScale.Companion.Crop)
                    } else {
                        Icon(
                            imageVector = Icons.Outlined.PersonOutline,
                            contentDescription = "Участник",
                            tint = TalraviaAdaptiveColors.secondaryText()
                        )
                    }
                }
                Spacer(modifier = Modifier.width(12.dp))
                // Weight 1 lets the label take the leftover width and ellipsize, which keeps the
                // trailing marker visible.
                Text(
                    modifier = Modifier.Companion.weight(1f),
                    text = "$username • $status",
                    color = TalraviaAdaptiveColors.primaryText(),
                    fontSize = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Companion.Ellipsis
                )
                // The markers are exclusive and checked in this order. An admin row shows the star
                // even when it is also manageable, so it never gets the menu icon.
                if (isAdminRow) {
                    Text(
                        text = "★",
                        color = Color(4278879487L),
                        fontSize = 34.sp,
                        lineHeight = 28.sp
                    )
                } else if (canManageRow) {
                    Icon(
                        imageVector = Icons.Outlined.MoreHoriz,
                        contentDescription = "Управление участником",
                        tint = TalraviaAdaptiveColors.secondaryText()
                    )
                } else if (index == orderedIds.lastIndex) {
                    // Only the last row, when it has neither marker, gets this small trailing gap.
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }
        }
    }
}
