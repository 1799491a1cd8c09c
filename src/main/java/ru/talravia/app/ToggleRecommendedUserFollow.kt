package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary

/**
 * Follows a recommended user, or asks to when the profile is closed. Does nothing while a request
 * for the user is in flight or once the user is followed or requested.
 */
internal fun toggleRecommendedUserFollow(
    userId: String,
    coroutineScope: CoroutineScope,
    recommendedFollowInFlightIds: MutableState<Set<String>>,
    viewerFollowingIds: MutableState<Set<String>>,
    recommendedFollowRequestedIds: MutableState<Set<String>>,
    userApi: BackendUserApi,
    context: Context,
    user: PublicUserSummary,
) {
    if (user.id in recommendedFollowInFlightIds.value || user.id in viewerFollowingIds.value ||
        user.id in recommendedFollowRequestedIds.value
    ) {
        return
    }
    recommendedFollowInFlightIds.value = recommendedFollowInFlightIds.value + user.id
    coroutineScope.launch {
        try {
            if (user.isClosed) {
                if (userApi.requestFollow(userId, user.id).getOrDefault(false)) {
                    recommendedFollowRequestedIds.value = recommendedFollowRequestedIds.value + user.id
                    Toast.makeText(context, "Заявка отправлена", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Не удалось отправить заявку", Toast.LENGTH_SHORT).show()
                }
            } else {
                if (userApi.follow(userId, user.id).getOrDefault(false)) {
                    viewerFollowingIds.value = viewerFollowingIds.value + user.id
                    Toast.makeText(context, "Вы подписаны", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Не удалось подписаться", Toast.LENGTH_SHORT).show()
                }
            }
        } finally {
            recommendedFollowInFlightIds.value = recommendedFollowInFlightIds.value - user.id
        }
    }
}

/** Opens a recommended user's profile by username; a user without one opens nothing. */
internal fun openRecommendedUserProfile(onOpenProfile: (String) -> Unit, user: PublicUserSummary) {
    if (user.username.isNotEmpty()) onOpenProfile(user.username)
}

/** Loads the ids of the users [userId] follows into [viewerFollowingIds]; a failure keeps them. */
internal suspend fun loadViewerFollowingIds(
    userId: String,
    userApi: BackendUserApi,
    viewerFollowingIds: MutableState<Set<String>>,
) {
    userApi.getRelationUserIds(userId, "following").onSuccess { viewerFollowingIds.value = it.toSet() }
}
