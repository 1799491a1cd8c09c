/*
 * Guards a request for the next feed page. When shouldLoadMore is true, it passes every state
 * holder, the API clients, the user id and the context on to loadMoreFeed; when it is false, it
 * does nothing. The arguments are passed through unchanged, so loadMoreFeed reads and updates the
 * same MutableState objects the caller holds. This covers the posts list, paging flags,
 * recommendation state, like, save and comment maps, and author data.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * Keeps no state of its own. Each MutableState passed in is shared between the caller and
 * loadMoreFeed.
 */
internal fun loadMoreFeedIfRequested(
    shouldLoadMore: Boolean,
    coroutineScope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isLastPage: MutableState<Boolean>,
    usingTopFeedFallback: MutableState<Boolean>,
    posts: MutableState<List<FeedPostPreview>>,
    currentPage: MutableState<Int>,
    postsApi: BackendPostsApi,
    userApi: BackendUserApi,
    userId: String,
    feedState: MutableState<String>,
    recommendedPostIds: MutableState<Set<String>>,
    isShowingRecommendedPostsFeed: MutableState<Boolean>,
    recommendedUsers: MutableState<List<PublicUserSummary>>,
    recommendedFollowRequestedIds: MutableState<Set<String>>,
    showAllRecommendedUsersSheet: MutableState<Boolean>,
    likeCounts: MutableState<Map<String, Int>>,
    commentCounts: MutableState<Map<String, Int>>,
    hydratedPostStateIds: MutableState<Set<String>>,
    likeStates: MutableState<Map<String, Boolean>>,
    saveStates: MutableState<Map<String, Boolean>>,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
    context: Context,
    currentUsername: MutableState<String>,
    currentAvatarUrl: MutableState<String>
) {
    // When the flag is false, no state is changed and loadMoreFeed is not called.
    if (shouldLoadMore) {
        // The arguments are named because the two functions list some parameters in a different
        // order (userId, userApi and postsApi). Passing them by position could swap them without
        // any error.
        loadMoreFeed(
            coroutineScope = coroutineScope,
            isRefreshing = isRefreshing,
            isLoadingMore = isLoadingMore,
            isLastPage = isLastPage,
            usingTopFeedFallback = usingTopFeedFallback,
            posts = posts,
            currentPage = currentPage,
            userId = userId,
            userApi = userApi,
            postsApi = postsApi,
            feedState = feedState,
            recommendedPostIds = recommendedPostIds,
            isShowingRecommendedPostsFeed = isShowingRecommendedPostsFeed,
            recommendedUsers = recommendedUsers,
            recommendedFollowRequestedIds = recommendedFollowRequestedIds,
            showAllRecommendedUsersSheet = showAllRecommendedUsersSheet,
            likeCounts = likeCounts,
            commentCounts = commentCounts,
            hydratedPostStateIds = hydratedPostStateIds,
            likeStates = likeStates,
            saveStates = saveStates,
            authorProfiles = authorProfiles,
            authorHandles = authorHandles,
            authorAvatars = authorAvatars,
            context = context,
            currentUsername = currentUsername,
            currentAvatarUrl = currentAvatarUrl
        )
    }
}
