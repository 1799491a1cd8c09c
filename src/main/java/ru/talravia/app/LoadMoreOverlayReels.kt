/*
 * Three paging loaders share one pattern: a busy flag guards the call, one page is fetched at the
 * stored index, its items become reels appended through appendReels, and on success the index
 * advances, the last-page flag is set and reelState turns "ready". The post-based sources go
 * through appendPostReels, which keeps only video posts and asks the reels API for each one's
 * reel. The main-feed source gets reels directly. All three record what they added in
 * loadedPostIds, and that list is the only thing that stops the same item being appended twice
 * within one source. A failed fetch changes nothing except the busy flag, so the next call asks
 * for the same page again.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

// The reels overlay's three paging sources: a user's video posts, the reels feed behind the main
// feed, and the search recommendations. Each loads one page when none loads and pages remain.

/** A post that plays as a reel: it has a video. */
private fun FeedPostPreview.hasVideo(): Boolean =
    !primaryVideoUrl.isNullOrBlank() || mediaTypes.any { it.trim().equals("video", ignoreCase = true) }

/**
 * Turns the video posts of a page that are not loaded yet into reels (the server makes the reel
 * of a post on first ask) and appends them; the posts count as loaded even when one fails.
 */
private suspend fun appendPostReels(
    posts: List<FeedPostPreview>,
    reelsApi: BackendReelsApi,
    userId: String?,
    reels: MutableState<List<ReelFeedItem>>,
    loadedPostIds: MutableState<List<String>>,
    followStates: MutableState<Map<String, Boolean>>,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    userApi: BackendUserApi,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
) {
    // For example, a page with posts v1 (video), p2 (photo) and v3 (video, already loaded) leaves
    // newPostIds = [v1].
    val newPostIds = posts.filter { it.hasVideo() }.map { it.id }.filter { it !in loadedPostIds.value }.distinct()
    // One slot per post keeps reels in page order. Any slot still null after the calls is dropped
    // by filterNotNull, so only resolved reels are appended.
    val resolved = MutableList<ReelFeedItem?>(newPostIds.size) { null }
    // The requests run one after another, not in parallel; a null userId is sent as an empty
    // string.
    newPostIds.forEachIndexed { index, postId -> resolveReelItem(reelsApi, postId, userId.orEmpty(), resolved, index) }
    // Marking every asked-for post here means a post whose reel stayed null is not asked for again
    // on later pages.
    loadedPostIds.value = loadedPostIds.value + newPostIds
    appendReels(
        resolved.filterNotNull(), userId.orEmpty(), userApi, reels, followStates, likeStates, likeCounts,
        authorProfiles, authorHandles, authorAvatars,
    )
}

/** Next page of [userPostsOwnerId]'s posts, [pageSize] at a time, as reels. */
internal suspend fun loadMoreUserPostReelsIfNeeded(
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
    reelsApi: BackendReelsApi,
    pageSize: Int,
) {
    // A blank owner, a load already running or the last page reached ends the call with no state
    // change.
    if (userPostsOwnerId.isBlank() || isLoadingMoreUserPosts.value || isUserPostsLastPage.value) return
    isLoadingMoreUserPosts.value = true
    try {
        // The index is read once, so the increment below counts from the page actually requested.
        val pageIndex = nextUserPostsPageIndex.value
        // The owner id is trimmed before the request. A failure skips the whole success block, so
        // the index and the last-page flag stay as they were.
        postsApi.getUserPosts(userPostsOwnerId.trim(), pageIndex, pageSize).onSuccess { page ->
            appendPostReels(
                page.posts, reelsApi, userId, reels, loadedPostIds, followStates, likeStates, likeCounts,
                userApi, authorProfiles, authorHandles, authorAvatars,
            )
            nextUserPostsPageIndex.value = pageIndex + 1
            // A page whose posts contain no videos still advances the index and does not end
            // paging unless it was empty or flagged.
            isUserPostsLastPage.value = page.isLastPageEmpty || page.posts.isEmpty()
            // The state is switched to "ready" only once at least one reel is present; otherwise
            // it is left as it was.
            if (reels.value.isNotEmpty()) reelState.value = "ready"
        }
    } finally {
        isLoadingMoreUserPosts.value = false
    }
}

/** Next page of the reels feed the main feed's overlay continues with. */
internal suspend fun loadMoreMainFeedReelsIfNeeded(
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
    authorAvatars: MutableState<Map<String, String>>,
) {
    // Unlike the search loader, this one needs a non-blank userId.
    if (userId.isBlank() || isLoadingMoreMainFeed.value || isMainFeedLastPage.value) return
    isLoadingMoreMainFeed.value = true
    try {
        val pageIndex = nextMainFeedPageIndex.value
        reelsApi.getFeed(userId.trim(), pageIndex, REELS_FEED_PAGE_SIZE).onSuccess { page ->
            // Reels of posts the overlay already shows are skipped.
            val fresh = page.reels.filter { reelIdentityKey(it) !in loadedPostIds.value }
            // Reel keys go into the same loadedPostIds list that the post-based loaders fill, so
            // any key already in that list is filtered out by the step above.
            loadedPostIds.value = loadedPostIds.value + fresh.map { reelIdentityKey(it) }
            appendReels(
                fresh, userId, userApi, reels, followStates, likeStates, likeCounts,
                authorProfiles, authorHandles, authorAvatars,
            )
            nextMainFeedPageIndex.value = pageIndex + 1
            // As with the other sources, a non-empty page that is not flagged as last keeps paging
            // open.
            isMainFeedLastPage.value = page.isLastPageEmpty || page.reels.isEmpty()
            if (reels.value.isNotEmpty()) reelState.value = "ready"
        }
    } finally {
        isLoadingMoreMainFeed.value = false
    }
}

/** Next page of the search recommendations, [pageSize] at a time, as reels. */
internal suspend fun loadMoreSearchRecommendationReelsIfNeeded(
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
    reelsApi: BackendReelsApi,
    pageSize: Int,
) {
    // This source has no user or owner check, so it pages even when userId is blank.
    if (isLoadingMoreSearchRecommendations.value || isSearchRecommendationsLastPage.value) return
    isLoadingMoreSearchRecommendations.value = true
    try {
        val pageIndex = nextSearchRecommendationsPageIndex.value
        // Here the page index and size are passed as given, with no offset between the overlay's
        // index and the server's.
        postsApi.getRecommendedPosts(pageIndex, pageSize).onSuccess { page ->
            appendPostReels(
                page.posts, reelsApi, userId, reels, loadedPostIds, followStates, likeStates, likeCounts,
                userApi, authorProfiles, authorHandles, authorAvatars,
            )
            nextSearchRecommendationsPageIndex.value = pageIndex + 1
            isSearchRecommendationsLastPage.value = page.isLastPageEmpty || page.posts.isEmpty()
            if (reels.value.isNotEmpty()) reelState.value = "ready"
        }
    } finally {
        // Cleared in finally, so an exception from the fetch or from appendPostReels does not
        // leave the loader stuck as busy.
        isLoadingMoreSearchRecommendations.value = false
    }
}
