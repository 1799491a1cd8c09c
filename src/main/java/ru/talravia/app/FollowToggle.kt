/*
 * Sends a follow or unfollow request for one target user, chosen by the current isFollowing flag,
 * and applies the server's answer to the viewer's following and requested ID sets held in Compose
 * state. Each set is replaced with a new set built by plus or minus rather than changed in place,
 * so observers of the MutableState see the update. Failures and refusals only show a short toast
 * and leave both sets as they were. The finally block removes the target from the in-flight set on
 * every exit path.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendUserApi

/**
 * Follows or unfollows [targetUserId] and updates the local follow state; the target is always
 * removed from [followInFlightIds] afterwards.
 */
internal suspend fun followToggle(
    isFollowing: Boolean,
    userApi: BackendUserApi,
    normalizedViewerId: String,
    targetUserId: String,
    context: Context,
    viewerFollowingIds: MutableState<Set<String>>,
    followRequestedIds: MutableState<Set<String>>,
    followInFlightIds: MutableState<Set<String>>,
) {
    // The try/finally clears the in-flight mark even if a suspend call throws, for example on
    // coroutine cancellation, so the target cannot stay stuck as pending.
    try {
        if (isFollowing) {
            userApi.unfollowUser(normalizedViewerId, targetUserId).fold(
                onSuccess = { removed ->
                    if (removed) {
                        // A confirmed removal clears the target from both sets, so neither a
                        // follow nor a pending request is left showing for that user.
                        viewerFollowingIds.value = viewerFollowingIds.value - targetUserId
                        followRequestedIds.value = followRequestedIds.value - targetUserId
                    } else {
                        // The call succeeded but reported nothing removed, so local state is left
                        // unchanged.
                        Toast.makeText(context, "Не удалось отписаться", Toast.LENGTH_SHORT).show()
                    }
                },
                onFailure = {
                    Toast.makeText(
                        context,
                        "Ошибка отписки",
                        Toast.LENGTH_SHORT,
                    ).show()
                },
            )
        } else {
            userApi.followUser(normalizedViewerId, targetUserId).fold(
                onSuccess = { result ->
                    val accepted = result.success
                    val blocked = result.blocked
                    val following = result.following
                    val requested = result.requested
                    if (!accepted) {
                        // The accepted flag is checked before blocked, so an unaccepted result
                        // never reaches the blocked message or the set updates.
                        Toast.makeText(context, "Не удалось подписаться", Toast.LENGTH_SHORT).show()
                        // return@fold leaves only this lambda, so the finally block still runs.
                        return@fold
                    }
                    if (blocked) {
                        Toast.makeText(context, "Пользователь ограничил действия", Toast.LENGTH_SHORT).show()
                        return@fold
                    }
                    if (following) {
                        // The server's following flag decides membership either way; a false value
                        // removes the target even if it was present before.
                        viewerFollowingIds.value = viewerFollowingIds.value + targetUserId
                    } else {
                        viewerFollowingIds.value = viewerFollowingIds.value - targetUserId
                    }
                    if (requested) {
                        // Example: following=false and requested=true removes the target from the
                        // following set, adds it to the requested set, and shows the request-sent
                        // toast.
                        followRequestedIds.value = followRequestedIds.value + targetUserId
                        Toast.makeText(context, "Запрос отправлен", Toast.LENGTH_SHORT).show()
                    } else {
                        followRequestedIds.value = followRequestedIds.value - targetUserId
                    }
                },
                onFailure = {
                    Toast.makeText(
                        context,
                        "Ошибка подписки",
                        Toast.LENGTH_SHORT,
                    ).show()
                },
            )
        }
    } finally {
        followInFlightIds.value = followInFlightIds.value - targetUserId
    }
}
