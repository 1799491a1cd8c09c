/*
 * Wraps a follow toggle for one recommended user as a no-argument callback. The constructor
 * captures the user, the viewer id, a scope, the API and three shared state holders, and each
 * invoke forwards them unchanged to toggleRecommendedUserFollow.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

internal class ToggleRecommendedFollowAction(
    private val user: PublicUserSummary,
    private val userId: String,
    private val coroutineScope: CoroutineScope,
    private val recommendedFollowInFlightIds: MutableState<Set<String>>,
    private val viewerFollowingIds: MutableState<Set<String>>,
    private val recommendedFollowRequestedIds: MutableState<Set<String>>,
    private val userApi: BackendUserApi,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep the three Set holders, which share one type, from being swapped by
        // position.
        toggleRecommendedUserFollow(
            userId = userId,
            coroutineScope = coroutineScope,
            recommendedFollowInFlightIds = recommendedFollowInFlightIds,
            viewerFollowingIds = viewerFollowingIds,
            recommendedFollowRequestedIds = recommendedFollowRequestedIds,
            userApi = userApi,
            context = context,
            user = user,
        )
    }
}
