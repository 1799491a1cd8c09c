/*
 * Toggles the current user's follow of a reel's author: if the local follow map says they already
 * follow, it calls unfollow, otherwise follow, and writes the server's answer into the shared
 * Compose maps keyed by author id. Failed or refused results only show a toast and leave both maps
 * unchanged.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun followAuthor(
    reel: ReelFeedItem,
    userApi: BackendUserApi,
    normalizedUserId: String,
    followStates: MutableState<Map<String, Boolean>>,
    followRequestedStates: MutableState<Map<String, Boolean>>,
    context: Context,
    actionState: MutableState<String>,
    followInFlightIds: MutableState<Set<String>>,
) {
    try {
        // An author missing from the map counts as not followed, so the first tap on an unknown
        // author tries to follow.
        val isFollowing = followStates.value[reel.userId] == true
        if (isFollowing) {
            userApi.unfollowUser(normalizedUserId, reel.userId)
                .onSuccess { unfollowed ->
                    if (unfollowed) {
                        // A confirmed unfollow also clears any pending request flag for that
                        // author.
                        followStates.value = followStates.value + (reel.userId to false)
                        followRequestedStates.value = followRequestedStates.value + (reel.userId to false)
                    } else {
                        context.showToast("Не удалось отписаться")
                    }
                }
                .onFailure { context.showToast("Ошибка отписки") }
            // Returning here skips the follow branch; the finally block still runs.
            return
        }
        userApi.followUser(normalizedUserId, reel.userId)
            .onSuccess { result ->
                if (!result.success) {
                    context.showToast("Не удалось подписаться")
                    return@onSuccess
                }
                // A blocked result is checked only after success, and neither map changes in that
                // case.
                if (result.blocked) {
                    context.showToast("Пользователь ограничил действия")
                    return@onSuccess
                }
                // Both flags are stored as the server sent them, so an author can end up with
                // following false and requested true.
                followStates.value = followStates.value + (reel.userId to result.following)
                followRequestedStates.value = followRequestedStates.value + (reel.userId to result.requested)
                if (result.requested) {
                    actionState.value = "Запрос отправлен"
                }
            }
            .onFailure { context.showToast("Ошибка подписки") }
    } finally {
        // The in-flight marker is cleared on every outcome, including exceptions.
        followInFlightIds.value = followInFlightIds.value - reel.userId
    }
}
