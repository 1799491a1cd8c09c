/*
 * Loads the next page of the main reels feed for a profile screen by handing every argument, under
 * its own name, to loadMoreMainFeedReelsIfNeeded and suspending until it returns. The paging
 * flags, page index, reel list and per-post and per-author maps are Compose state holders passed
 * by reference. Whatever the callee writes into them is read by the same UI that owns them.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * Adds no logic of its own. Any change to page size, duplicate handling or paging rules has to be
 * made in loadMoreMainFeedReelsIfNeeded.
 */
internal suspend fun profileReelsMainFeedLoad(
    reelsApi: BackendReelsApi,
    userId: String,
    isLoadingMoreMainFeed: MutableState<Boolean>,
    isMainFeedLastPage: MutableState<Boolean>,
    nextMainFeedPageIndex: MutableState<Int>,
    reels: MutableState<List<ReelFeedItem>>,
    reelState: MutableState<String>,
    loadedPostIds: MutableState<List<String>>,
    followStates: MutableState<Map<String, Boolean>>,
    followRequestedStates: MutableState<Map<String, Boolean>>,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    saveStates: MutableState<Map<String, Boolean>>,
    userApi: BackendUserApi,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>
) {
    loadMoreMainFeedReelsIfNeeded(
        reelsApi = reelsApi,
        userId = userId,
        isLoadingMoreMainFeed = isLoadingMoreMainFeed,
        isMainFeedLastPage = isMainFeedLastPage,
        nextMainFeedPageIndex = nextMainFeedPageIndex,
        reels = reels,
        reelState = reelState,
        loadedPostIds = loadedPostIds,
        followStates = followStates,
        followRequestedStates = followRequestedStates,
        likeStates = likeStates,
        likeCounts = likeCounts,
        saveStates = saveStates,
        userApi = userApi,
        authorProfiles = authorProfiles,
        authorHandles = authorHandles,
        authorAvatars = authorAvatars
    )
}
