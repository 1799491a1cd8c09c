/*
 * Renders the recommended-users row as a lazy-list item and routes its actions. Profile taps go
 * through openRecommendedUserProfile. Follow toggles go to toggleRecommendedUserFollow with the
 * user id, scope, API, context and three id-set states. The show-all card sets the sheet flag. The
 * user list and more-card flag are fixed at construction, while the id sets are read from state on
 * each composition.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

internal class FeedRecommendedUsersItem(
    private val displayedRecommendedUsers: List<PublicUserSummary>,
    private val showsRecommendedUsersMoreCard: Boolean,
    private val onOpenProfile: (String) -> Unit,
    private val userId: String,
    private val coroutineScope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val context: Context,
    private val viewerFollowingIdsState: MutableState<Set<String>>,
    private val recommendedFollowRequestedIdsState: MutableState<Set<String>>,
    private val recommendedFollowInFlightIdsState: MutableState<Set<String>>,
    private val showAllRecommendedUsersSheetState: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        FeedRecommendedUsersRowIOS(
            users = displayedRecommendedUsers,
            showsRecommendedUsersMoreCard = showsRecommendedUsersMoreCard,
            viewerFollowingUserIds = viewerFollowingIdsState.value,
            followRequestedUserIds = recommendedFollowRequestedIdsState.value,
            followInFlightUserIds = recommendedFollowInFlightIdsState.value,
            onOpenProfile = { user -> openRecommendedUserProfile(onOpenProfile, user) },
            onToggleFollow = { user ->
                toggleRecommendedUserFollow(
                    userId,
                    coroutineScope,
                    recommendedFollowInFlightIdsState,
                    viewerFollowingIdsState,
                    recommendedFollowRequestedIdsState,
                    userApi,
                    context,
                    user,
                )
            },
            onShowAll = { showAllRecommendedUsersSheetState.value = true },
        )
    }
}
