package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * Thin wrapper over loadMoreSearchRecommendationReelsIfNeeded. Results land only in the
 * MutableState objects passed in, which the caller owns. reelsApi comes last here, unlike in the
 * main-feed loader.
 */
internal suspend fun profileReelsSearchRecommendationsLoad(
    postsApi: BackendPostsApi,
    isLoadingMoreSearchRecommendations: MutableState<Boolean>,
    isSearchRecommendationsLastPage: MutableState<Boolean>,
    nextSearchRecommendationsPageIndex: MutableState<Int>,
    reels: MutableState<List<ReelFeedItem>>,
    reelState: MutableState<String>,
    loadedPostIds: MutableState<List<String>>,
    userId: String,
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
    // The page size is the search grid's, whose pages the next page index counts. It is passed
    // positionally after named arguments. Kotlin accepts this only while each named argument before
    // it sits at its declared position. Reordering the callee's parameters would either fail to
    // compile or hand it to another parameter.
    loadMoreSearchRecommendationReelsIfNeeded(
        postsApi = postsApi,
        isLoadingMoreSearchRecommendations = isLoadingMoreSearchRecommendations,
        isSearchRecommendationsLastPage = isSearchRecommendationsLastPage,
        nextSearchRecommendationsPageIndex = nextSearchRecommendationsPageIndex,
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
        SEARCH_RECOMMENDATIONS_PAGE_SIZE
    )
}
