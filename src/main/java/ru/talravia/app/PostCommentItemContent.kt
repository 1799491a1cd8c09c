/*
 * Draws one comment-thread row as a Jetpack Compose layout, from a list of thread rows plus shared
 * state maps of author handles, profiles and avatars. Each call to invoke reads the row at the
 * given index and resolves its author's name, avatar and badges. The current user's own state
 * fills in only when the sender has no map entry and matches userId. Because the maps and flags
 * are read through MutableState.value during composition, changes to them redraw the row. Taps
 * write back into pendingReply and expandedCommentIds, the only state this class changes.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.PostCommentItem
import ru.talravia.core.network.PublicUserSummary

// Renders one row of a post's comment thread inside the comments list.
class PostCommentItemContent(
    private val items: List<PostCommentThreadRow>,
    private val userId: String,
    private val authorHandles: MutableState<Map<String, String>>,
    private val currentUserHandle: MutableState<String?>,
    private val authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    private val currentUserIsVerified: MutableState<Boolean>,
    private val currentUserIsAdmin: MutableState<Boolean>,
    private val authorAvatars: MutableState<Map<String, String>>,
    private val currentUserAvatar: MutableState<String?>,
    private val onOpenProfile: (String?) -> Unit,
    private val primaryTextColor: Color,
    private val secondaryTextColor: Color,
    private val sheetStyle: Boolean,
    private val pendingReply: MutableState<Pair<PostCommentItem, String>?>,
    private val expandedCommentIds: MutableState<Set<String>>
) {
    /**
     * Must run inside composition, and index must be a valid position in items or the list lookup
     * throws.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        val comment = row.comment
        // A handle from the map always wins; the current user's handle is used only when the map
        // has no entry and the sender is userId, otherwise the handle stays null.
        val handle = authorHandles.value[comment.senderId]
            ?: if (comment.senderId == userId) currentUserHandle.value else null
        // Without a handle the name falls back to the sender id's last eight characters, so
        // "user_1234567890" shows as "34567890"; shorter ids show in full.
        val displayName = handle ?: comment.senderId.takeLast(8)
        val profile = authorProfiles.value[comment.senderId]
        // A loaded profile decides the badge even when its flag is false; the current-user flags
        // apply only when no profile is cached for the sender.
        val isVerified = profile?.isVerified ?: (comment.senderId == userId && currentUserIsVerified.value)
        val isAdmin = profile?.isAdmin ?: (comment.senderId == userId && currentUserIsAdmin.value)
        val avatarUrl = authorAvatars.value[comment.senderId]
            ?: if (comment.senderId == userId) currentUserAvatar.value else null
        // Every depth above zero gets the same compact reply sizing, so deeper replies are not
        // indented further than first-level ones.
        val isReply = row.depth > 0
        val leadingPadding = if (isReply) 32.dp else 14.dp
        val avatarSize = if (isReply) 28.dp else 36.dp
        val authorFont = if (isReply) 13.sp else 15.sp
        val bodyFont = if (isReply) 14.sp else 15.sp
        val metaFont = if (isReply) 11.sp else 13.sp
        // Only the collapsed label carries a count, for example three direct replies give
        // "Показать ответы (3)".
        val repliesLabel = if (row.areRepliesExpanded) {
            "Скрыть ответы"
        } else {
            "Показать ответы (${row.directReplyCount})"
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = leadingPadding, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            FeedUserAvatar(
                imageUrl = avatarUrl,
                fallbackName = displayName,
                size = avatarSize
            )
            Column(
                modifier = Modifier
                    .padding(start = 10.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The profile tap is enabled only for a non-blank handle, so names that fell back
                // to the sender id cannot open a profile, and the handle rather than the display
                // name is passed on.
                Row(
                    modifier = Modifier.clickable(
                        enabled = !handle.isNullOrBlank(),
                        onClick = { onOpenProfile(handle) }
                    ),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = displayName,
                        color = primaryTextColor,
                        fontSize = authorFont,
                        fontWeight = FontWeight.SemiBold
                    )
                    TalraviaUserBadge(
                        isVerified = isVerified,
                        isAdmin = isAdmin,
                        iconSize = if (isReply) 12.dp else 14.dp
                    )
                }
                Text(
                    text = comment.text,
                    modifier = Modifier.padding(top = 2.dp),
                    color = primaryTextColor,
                    fontSize = bodyFont
                )
                // The timestamp is the comment's createdAtMs in milliseconds, formatted as a
                // relative date.
                Text(
                    text = formatFeedRelativeDateRu(comment.createdAtMs),
                    modifier = Modifier.padding(top = 4.dp),
                    color = secondaryTextColor,
                    fontSize = metaFont
                )
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Replying stores the comment together with the shown name in pendingReply,
                    // replacing any reply that was already pending.
                    Text(
                        text = "Ответить",
                        modifier = Modifier.clickable(
                            onClick = { pendingReply.value = comment to displayName }
                        ),
                        color = secondaryTextColor,
                        fontSize = metaFont,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The expand toggle appears only when the comment has at least one direct
                    // reply.
                    if (row.directReplyCount > 0) {
                        Text(
                            text = repliesLabel,
                            modifier = Modifier.clickable(
                                onClick = {
                                    expandedCommentIds.value = if (row.areRepliesExpanded) {
                                        // Removing an id that is absent leaves the set unchanged.
                                        expandedCommentIds.value - comment.id
                                    } else {
                                        // Adding an id that is already present has no effect,
                                        // because Set ignores duplicates.
                                        expandedCommentIds.value + comment.id
                                    }
                                }
                            ),
                            color = if (sheetStyle) Color(0xFF79AFFF) else Color(0xFF3A7BFA),
                            fontSize = metaFont,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
