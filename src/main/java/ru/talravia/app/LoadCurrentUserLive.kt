package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.LiveStream

/** Loads the signed-in user's running live stream (null when none) into [currentUserActiveLive]. */
internal suspend fun loadCurrentUserLive(
    userId: String,
    liveApi: BackendLiveApi,
    currentUserActiveLive: MutableState<LiveStream?>,
) {
    val normalizedUserId = userId.trim()
    if (normalizedUserId.isEmpty()) return
    liveApi.getProfileStream(normalizedUserId, normalizedUserId)
        .onSuccess { currentUserActiveLive.value = it }
}
