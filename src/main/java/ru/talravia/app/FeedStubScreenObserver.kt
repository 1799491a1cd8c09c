/*
 * Loads the feed screen's data, one call after another, in a suspend function. The order is the
 * viewer's following ids, the viewer's own active live stream, the viewer's stories, and then the
 * live streams of followed users together with their hosts' profiles. Each loader writes its
 * result into the Compose state holder passed to it, and the screen reads those holders.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryListItem

internal suspend fun CoroutineScope.feedStubScreenObserver(
    userApi: BackendUserApi,
    liveApi: BackendLiveApi,
    storiesApi: BackendStoriesApi,
    userId: String,
    viewerFollowingIds: MutableState<Set<String>>,
    followingLiveStreams: MutableState<List<LiveStream>>,
    followingLiveHosts: MutableState<Map<String, PublicUserSummary>>,
    currentUserActiveLive: MutableState<LiveStream?>,
    currentUserStories: MutableState<List<StoryListItem>>
) {
    loadViewerFollowingIds(userId, userApi, viewerFollowingIds)
    loadCurrentUserLive(userId, liveApi, currentUserActiveLive)
    loadCurrentUserStories(userId, storiesApi, currentUserStories)
    // Runs last, so the viewer's following ids have already been written by the time it starts.
    loadFollowingLives(userId, liveApi, followingLiveStreams, followingLiveHosts, userApi)
}
