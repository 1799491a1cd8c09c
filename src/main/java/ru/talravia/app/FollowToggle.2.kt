/*
 * Toggles whether the user follows a reel's author through the backend, then copies the outcome
 * into Compose state maps keyed by the author's id. If the author is already marked as followed,
 * it unfollows. Otherwise it follows and inspects the returned success, blocked and requested
 * flags. Whatever happens, the author's id is removed from the in-flight set at the end.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FollowActionResult
import ru.talravia.core.network.ReelFeedItem

internal suspend fun followToggle(
    reel: ReelFeedItem,
    userApi: BackendUserApi,
    userId: String,
    followStates: MutableState<Map<String, Boolean>>,
    followRequestedStates: MutableState<Map<String, Boolean>>,
    context: Context,
    actionState: MutableState<String>,
    followInFlightIds: MutableState<Set<String>>
) {
    try {
        // Already following: unfollow instead
        if (followStates.value[reel.userId] == true) {
            // A failed Result and a successful false value get different toasts. Only a true value
            // changes the stored follow state.
            val result = userApi.unfollowUser(userId, reel.userId)
            if (result.isSuccess) {
                if (result.getOrThrow()) {
                    // A locally built result is passed here so that unfollowing goes through the
                    // same state update helper that the follow branch uses.
                    updateFollowState(
                        followStates,
                        followRequestedStates,
                        reel.userId,
                        FollowActionResult(true, false, false, false)
                    )
                } else {
                    toast(context, "Не удалось отписаться")
                }
            } else {
                toast(context, "Ошибка отписки")
            }
            // Returning here, even after a failure, stops the follow request below from running in
            // the same call.
            return
        }

        val result = userApi.followUser(userId, reel.userId)
        result.fold(
            onSuccess = { follow ->
                if (!follow.success) {
                    toast(context, "Не удалось подписаться")
                } else if (follow.blocked) {
                    toast(context, "Пользователь ограничил действия")
                } else {
                    updateFollowState(followStates, followRequestedStates, reel.userId, follow)
                    // A pending request still updates state first; the status line then reports
                    // that the request was sent.
                    if (follow.requested) {
                        actionState.value = "Запрос отправлен"
                    }
                }
            },
            onFailure = {
                toast(context, "Ошибка подписки")
            }
        )
    } finally {
        // This runs in finally, so the id leaves the in-flight set even if an API call throws.
        followInFlightIds.value = followInFlightIds.value - reel.userId
    }
}
