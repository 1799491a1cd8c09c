/*
 * Draws one recommended-user card in a lazy list. It finds the user by index, works out the
 * following, requested and in-flight flags from the id sets, and binds the open-profile and follow
 * callbacks to that user.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import ru.talravia.core.network.PublicUserSummary

internal class FeedRecommendedUsersRowItem(
    private val items: List<Any>,
    private val followingIds: Set<String>,
    private val requestedIds: Set<String>,
    private val inFlightIds: Set<String>,
    private val onOpenProfile: (PublicUserSummary) -> Unit,
    private val onToggleFollow: (PublicUserSummary) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the item at this index is not a PublicUserSummary.
        val user = items[index] as PublicUserSummary
        // The id is trimmed before the set lookups, so a set entry matches only if its id is
        // stored trimmed, without padding.
        val userId = user.id.trim()
        val isFollowing = followingIds.contains(userId)
        val isRequested = requestedIds.contains(userId)
        val isInFlight = inFlightIds.contains(userId)
        // Remembered, so the card gets the same lambda instance across recompositions until the
        // user or the callback changes.
        val openProfileAction = remember(user, onOpenProfile) {
            { onOpenProfile(user) }
        }
        val toggleFollowAction = remember(user, onToggleFollow) {
            { onToggleFollow(user) }
        }
        // Makes the LazyItemScope the receiver while the card is composed.
        with(scope) {
            FeedRecommendedUserCardIOS(
                user = user,
                isFollowing = isFollowing,
                isRequested = isRequested,
                isInFlight = isInFlight,
                onOpenProfile = openProfileAction,
                onToggleFollow = toggleFollowAction
            )
        }
    }
}
