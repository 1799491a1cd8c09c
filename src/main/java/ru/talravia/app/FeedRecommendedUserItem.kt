/*
 * Renders one row of the recommended-users list and wires its profile tap and follow tap. Follow,
 * request and in-flight state lives in three caller-owned MutableState sets. Each is read on
 * composition and replaced with a new set, so Compose sees changes. A follow tap marks the id in
 * flight, then a coroutine calls requestFollow or follow depending on whether the account is
 * closed, updates the matching set on success, shows a toast, and clears the mark in finally.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

// Row of the "all recommended users" list; follow state is matched on the trimmed user id.
@Composable
internal fun LazyItemScope.FeedRecommendedUserItem(
    summaries: List<PublicUserSummary>,
    index: Int,
    onOpenProfile: (String) -> Unit,
    userId: String,
    coroutineScope: CoroutineScope,
    userApi: BackendUserApi,
    context: Context,
    viewerFollowingIds: MutableState<Set<String>>,
    recommendedFollowRequestedIds: MutableState<Set<String>>,
    recommendedFollowInFlightIds: MutableState<Set<String>>,
    showAllRecommendedUsersSheet: MutableState<Boolean>,
) {
    // summaries[index] throws if index is out of range, so the index must come from this same
    // list.
    val user = summaries[index]
    // All three lookups use the trimmed id, matching the trimmed ids that the follow handler adds
    // below.
    val isFollowing = viewerFollowingIds.value.contains(user.id.trim())
    val isRequested = recommendedFollowRequestedIds.value.contains(user.id.trim())
    val inFlight = recommendedFollowInFlightIds.value.contains(user.id.trim())
    FeedRecommendedUserListRowIOS(
        user,
        isFollowing,
        isRequested,
        inFlight,
        {
            // With an empty username the tap does nothing and the sheet stays open.
            if (user.username.isNotEmpty()) {
                showAllRecommendedUsersSheet.value = false
                onOpenProfile(user.username)
            }
        },
        {
                // Returns early when a call is running or the viewer already follows or has
                // requested. For example, a second tap returns here once the row recomposes with
                // inFlight true.
                if (inFlight || isFollowing || isRequested) return@FeedRecommendedUserListRowIOS
                recommendedFollowInFlightIds.value = recommendedFollowInFlightIds.value + user.id.trim()
                coroutineScope.launch {
                    try {
                        // Closed accounts get a follow request, recorded in the requested set;
                        // open accounts are followed directly, recorded in the following set.
                        if (user.isClosed) {
                            // The API receives the untrimmed id while the local sets store the
                            // trimmed one.
                            val result = userApi.requestFollow(userId, user.id)
                            // getOrDefault(false) treats a failed Result like a false one, so both
                            // show the failure toast.
                            if (result.getOrDefault(false)) {
                                recommendedFollowRequestedIds.value =
                                    recommendedFollowRequestedIds.value + user.id.trim()
                                Toast.makeText(context, "Заявка отправлена", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "Не удалось отправить заявку", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            val result = userApi.follow(userId, user.id)
                            if (result.getOrDefault(false)) {
                                viewerFollowingIds.value = viewerFollowingIds.value + user.id.trim()
                                Toast.makeText(context, "Вы подписаны", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "Не удалось подписаться", Toast.LENGTH_SHORT).show()
                            }
                        }
                    } finally {
                        // finally clears the in-flight mark after success, failure or an
                        // exception, including cancellation, which lets the button be tapped
                        // again.
                        recommendedFollowInFlightIds.value = recommendedFollowInFlightIds.value - user.id.trim()
                    }
                }
                Unit
        },
    )
}
