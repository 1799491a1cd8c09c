/*
 * Renders one row of a lazy list of user summaries: avatar, name with badge, and a follow button
 * whose label and colours come from three id sets shared with the caller. Because those sets are
 * MutableState values read during composition, the row recomposes whenever any of them changes. A
 * tap on the row passes the trimmed id to onOpenProfile. A tap on the button launches a coroutine
 * that marks the id in flight, calls the backend to follow or unfollow, rebuilds the following and
 * requested sets through FollowRequestStore, and then clears the in-flight mark.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

/**
 * Holds everything one row needs, so the caller can invoke the same instance for each list index.
 */
internal class ProfileRelationsOverlayItemContent(
    private val items: List<PublicUserSummary>,
    private val viewerId: String,
    private val viewerFollowingIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val followRequestedIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val followInFlightIds: androidx.compose.runtime.MutableState<Set<String>>,
    private val coroutineScope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val context: Context,
    private val onOpenProfile: (String) -> Unit,
    private val divider: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Set lookups use the trimmed id, so the ids stored in the shared sets must be trimmed
        // too. The isSelf check below compares this trimmed id with viewerId as given.
        val userId = item.id.trim()
        val username = item.username.trim()
        // A blank username falls back to the id's first eight characters, so id "a1b2c3d4e5" shows
        // as "a1b2c3d4". An id shorter than eight characters is shown whole.
        val displayName = username.ifBlank { userId.take(8) }
        // A null, empty or whitespace-only URL becomes null, which selects the placeholder avatar
        // below.
        val avatarUrl = item.avatarUrl?.trim()?.takeIf { it.isNotBlank() }
        val isSelf = viewerId.isNotEmpty() && viewerId == userId
        val isFollowing = viewerFollowingIds.value.contains(userId)
        val isRequested = followRequestedIds.value.contains(userId)
        val isInFlight = followInFlightIds.value.contains(userId)
        // The checks run in priority order, so in-flight beats requested, which beats following.
        // An id that is in both the requested and following sets shows the request label.
        val buttonTitle = when {
            isInFlight -> "..."
            isRequested -> "Запрос"
            isFollowing -> "Вы подписаны"
            else -> "Подписаться"
        }
        // Followed or requested users get the muted field colours, while everyone else gets the
        // blue button with white text.
        val buttonBackground = if (isFollowing || isRequested) TalraviaAdaptiveColors.fieldBackground() else Color(0xFF0A84FF)
        val buttonTextColor = if (isFollowing || isRequested) TalraviaAdaptiveColors.primaryText() else Color.White
        // The whole row opens the profile. A tap on the follow button is taken by the button's own
        // clickable instead.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(82.dp)
                .padding(horizontal = 16.dp)
                .clickable { onOpenProfile(userId) },
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (avatarUrl != null) {
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = displayName,
                    modifier = Modifier
                        .size(56.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                IOSAvatarPlaceholder(
                    size = 56.dp,
                    background = TalraviaAdaptiveColors.fieldBackground()
                )
            }
            // The weight lets the name take only the width left after the avatar and the button,
            // so a long name is cut with an ellipsis and the button keeps its minimum width.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 14.dp, end = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = displayName,
                    color = TalraviaAdaptiveColors.primaryText(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                TalraviaUserBadge(isVerified = item.isVerified, isAdmin = item.isAdmin, iconSize = 16.dp)
            }
            // The follow button is shown only for other users and only when a viewer is known.
            if (!isSelf && viewerId.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .widthIn(min = 132.dp)
                        .height(44.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(buttonBackground)
                        .border(1.dp, TalraviaAdaptiveColors.surfaceVariant(), RoundedCornerShape(10.dp))
                        .clickable(enabled = !isInFlight) {
                            // The id and the following state are read again at tap time, because
                            // this lambda can run after the sets have changed since composition.
                            val targetId = item.id.trim()
                            // Returns early when a request for this id is already running, which
                            // covers taps that land before recomposition disables the button.
                            if (followInFlightIds.value.contains(targetId)) return@clickable
                            val nextFollow = !viewerFollowingIds.value.contains(targetId)
                            coroutineScope.launch {
                                // Marking the id turns the label into dots and disables the button
                                // until the call finishes.
                                followInFlightIds.value = followInFlightIds.value + targetId
                                runCatching {
                                    // A follow of a closed profile only makes a request: not followed yet, but pending.
                                    val followedNow = if (nextFollow) userApi.follow(viewerId.trim(), targetId).getOrThrow() else userApi.unfollowUser(viewerId.trim(), targetId).getOrThrow()
                                    // FollowRequestStore gets a lowercased viewer key, while the
                                    // API calls get the viewer id only trimmed.
                                    val normalizedViewer = viewerId.trim().lowercase()
                                    // The target joins the following set only when a follow
                                    // succeeded at once. An unfollow, or a follow that only
                                    // created a request (followedNow false), passes false.
                                    viewerFollowingIds.value = FollowRequestStore.applyToFollowingIds(
                                        viewerKey = normalizedViewer,
                                        currentIds = viewerFollowingIds.value,
                                        targetId = targetId,
                                        nextFollow = nextFollow && followedNow
                                    )
                                    // newState is the inverse of followedNow. For example, a
                                    // follow answered with false passes true to mark a pending
                                    // request, and the current membership travels as wasRequested.
                                    followRequestedIds.value =
                                            FollowRequestStore.resolveRequestedIds(
                                                viewerKey = normalizedViewer,
                                                action = if (nextFollow) "follow" else "unfollow",
                                                targetId = targetId,
                                                wasRequested = followRequestedIds.value.contains(targetId),
                                                newState = !followedNow
                                            )
                                }.onFailure { error ->
                                    Toast.makeText(
                                        context,
                                        error.message ?: "Не удалось изменить подписку",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // runCatching keeps a failed call from skipping this line, so the
                                // id leaves the in-flight set after success and failure alike.
                                followInFlightIds.value = followInFlightIds.value - targetId
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = buttonTitle,
                        color = buttonTextColor,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // Each row ends with a divider inset by the same 16dp as the row padding.
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = 16.dp),
            color = divider
        )
    }
}
