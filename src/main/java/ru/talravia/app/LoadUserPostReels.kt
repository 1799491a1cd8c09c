/*
 * Delegates loading more of one owner's posts as reels to loadMoreUserPostReelsIfNeeded. It passes
 * through the paging flags, the next page index, the reel list, the loaded post ids and the
 * per-post follow, like, save and author caches, plus a fixed final argument of 8. All of this
 * state lives in caller-owned MutableState holders that this function shares with the delegate.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * userId is nullable and is forwarded as is, with no check here.
 */
internal suspend fun loadUserPostReels(
    userPostsOwnerId: String,
    postsApi: BackendPostsApi,
    isLoadingMoreUserPosts: MutableState<Boolean>,
    isUserPostsLastPage: MutableState<Boolean>,
    nextUserPostsPageIndex: MutableState<Int>,
    reels: MutableState<List<ReelFeedItem>>,
    reelState: MutableState<String>,
    loadedPostIds: MutableState<List<String>>,
    userId: String?,
    followStates: MutableState<Map<String, Boolean>>,
    followRequestedStates: MutableState<Map<String, Boolean>>,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    saveStates: MutableState<Map<String, Boolean>>,
    userApi: BackendUserApi,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
    reelsApi: BackendReelsApi
) {
    // Every argument is named except the trailing literal 8, which is positional. Kotlin accepts
    // this only while each named argument sits in its declared position, so reordering the names
    // above breaks compilation.
    loadMoreUserPostReelsIfNeeded(
        userPostsOwnerId = userPostsOwnerId,
        postsApi = postsApi,
        isLoadingMoreUserPosts = isLoadingMoreUserPosts,
        isUserPostsLastPage = isUserPostsLastPage,
        nextUserPostsPageIndex = nextUserPostsPageIndex,
        reels = reels,
        reelState = reelState,
        loadedPostIds = loadedPostIds,
        userId = userId,
        followStates = followStates,
        followRequestedStates = followRequestedStates,
        likeStates = likeStates,
        likeCounts = likeCounts,
        saveStates = saveStates,
        userApi = userApi,
        authorProfiles = authorProfiles,
        authorHandles = authorHandles,
        authorAvatars = authorAvatars,
        reelsApi = reelsApi,
        8
    )
}
