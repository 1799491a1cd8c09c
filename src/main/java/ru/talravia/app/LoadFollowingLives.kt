package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

/**
 * Loads the running lives of the people [userId] follows (`/live/following`) into
 * [followingLiveStreams] and their hosts, keyed by trimmed id, into [followingLiveHosts]. A failure
 * keeps the old values.
 */
internal suspend fun loadFollowingLives(
    userId: String,
    liveApi: BackendLiveApi,
    followingLiveStreams: MutableState<List<LiveStream>>,
    followingLiveHosts: MutableState<Map<String, PublicUserSummary>>,
    userApi: BackendUserApi,
) {
    val normalizedUserId = userId.trim()
    if (normalizedUserId.isEmpty()) return
    val streams = liveApi.listFollowing(normalizedUserId, 30).getOrNull() ?: return
    followingLiveStreams.value = streams
    val hostIds = streams.map { it.hostUserId.trim() }.filter { it.isNotEmpty() }.distinct()
    if (hostIds.isEmpty()) return
    userApi.getUsersByIds(hostIds, normalizedUserId)
        .onSuccess { hosts -> followingLiveHosts.value = followingLiveHosts.value + hosts.associateBy { it.id.trim() } }
}
