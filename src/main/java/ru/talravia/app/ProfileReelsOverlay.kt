/*
 * Shows a black full-screen reels pager that starts from the post ids in state and grows page by
 * page from one follow-on source. Paging cursors and flags are remembered per state, so a new
 * state starts from scratch. A LaunchedEffect resolves the starting posts into ReelsPagerStates,
 * scrolls to the starting reel, then watches the current page to load more. ReelsPagerContent
 * draws from the same ReelsPagerStates, and both back and Закрыть call onDismiss.
 */
package ru.talravia.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ReelFeedItem

/**
 * Full-screen reels over a feed, profile grid or search: opens at the tapped post's reel (the
 * posts of [state] are turned into their reels) and pages on through the source [state] names —
 * the user's posts, the reels feed behind the main feed, or the search recommendations.
 */
@Composable
internal fun ProfileReelsOverlay(
    state: ProfileReelsOverlayState,
    userId: String,
    endpoints: BackendEndpoints,
    onDismiss: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenPrivateChat: (String, String) -> Unit,
    onReelsOverlayVisibilityChanged: (Boolean) -> Unit = {},
) {
    // The API clients are rebuilt only when endpoints changes.
    val reelsApi = remember(endpoints) { BackendReelsApi(endpoints, false) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, false) }
    val states = remember(state) { ReelsPagerStates() }
    val isLoadingMore = remember(state) { mutableStateOf(false) }
    val isUserPostsLastPage = remember(state) { mutableStateOf(state.userPostsLastPage) }
    // A null next-page index in state starts that source at page 0; the same holds for the two
    // cursors below.
    val nextUserPostsPageIndex = remember(state) { mutableStateOf(state.userPostsNextPageIndex ?: 0) }
    val isMainFeedLastPage = remember(state) { mutableStateOf(state.mainFeedLastPage) }
    val nextMainFeedPageIndex = remember(state) { mutableStateOf(state.mainFeedNextPageIndex ?: 0) }
    val isSearchLastPage = remember(state) { mutableStateOf(state.searchRecommendationsLastPage) }
    val nextSearchPageIndex = remember(state) { mutableStateOf(state.searchRecommendationsNextPageIndex ?: 0) }
    // The page count is read from the reels list, so appending reels grows the pager without a new
    // pager state.
    val pagerState = rememberPagerState(pageCount = { states.reels.value.size })

    // Reports the overlay as visible on entry. The object returned from
    // ReelsOverlayVisibilityEffect, built from the same callback, is this effect's dispose result.
    DisposableEffect(state) {
        onReelsOverlayVisibilityChanged(true)
        ReelsOverlayVisibilityEffect(onReelsOverlayVisibilityChanged)
    }
    // Keyed on state and userId: a change to either cancels the running load and its page
    // collection below, then starts over.
    LaunchedEffect(state, userId) {
        // Ids are trimmed, blanks are dropped and repeats are removed keeping the first, so [" a",
        // "b", "a", ""] becomes ["a", "b"].
        val postIds = state.postIds.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        val resolved = MutableList<ReelFeedItem?>(postIds.size) { null }
        // Posts are resolved one after another, each into its own index, so resolved keeps the
        // order of postIds. Any slot left null is dropped by filterNotNull below.
        postIds.forEachIndexed { index, postId -> resolveReelItem(reelsApi, postId, userId, resolved, index) }
        states.loadedPostIds.value = postIds
        val seeded = resolved.filterNotNull()
        appendReels(
            seeded, userId, userApi, states.reels, states.followStates, states.likeStates, states.likeCounts,
            states.authorProfiles, states.authorHandles, states.authorAvatars,
        )
        // An empty result marks the overlay as an error rather than ready.
        states.reelState.value = if (states.reels.value.isEmpty()) "error" else "ready"
        // Opens at the tapped post's reel; posts that gave no reel are left out of the count.
        val startReel = resolved.getOrNull(state.startIndex)
        val startPage = states.reels.value.indexOfFirst { it.id == startReel?.id }
        // Page 0 is already the pager's start, so only a later page needs a scroll. When no reel
        // matches, indexOfFirst gives -1 and no scroll happens.
        if (startPage > 0) pagerState.scrollToPage(startPage)
        // This collection does not complete on its own, so the effect keeps watching the current
        // page until it is cancelled.
        snapshotFlow { pagerState.currentPage }.collect { page ->
            if (page < states.reels.value.lastIndex - 2) return@collect
            // The first non-null source wins: the user's posts, then the main feed, then the
            // search recommendations. With none of them set, nothing more is loaded. All three
            // receive the same isLoadingMore flag.
            when {
                state.userPostsOwnerId != null -> loadUserPostReels(
                    state.userPostsOwnerId, postsApi, isLoadingMore, isUserPostsLastPage, nextUserPostsPageIndex,
                    states.reels, states.reelState, states.loadedPostIds, userId, states.followStates,
                    states.followRequestedStates, states.likeStates, states.likeCounts, states.saveStates, userApi,
                    states.authorProfiles, states.authorHandles, states.authorAvatars, reelsApi,
                )
                state.mainFeedNextPageIndex != null -> profileReelsMainFeedLoad(
                    reelsApi, userId, isLoadingMore, isMainFeedLastPage, nextMainFeedPageIndex, states.reels,
                    states.reelState, states.loadedPostIds, states.followStates, states.followRequestedStates,
                    states.likeStates, states.likeCounts, states.saveStates, userApi, states.authorProfiles,
                    states.authorHandles, states.authorAvatars,
                )
                state.searchRecommendationsNextPageIndex != null -> profileReelsSearchRecommendationsLoad(
                    postsApi, isLoadingMore, isSearchLastPage, nextSearchPageIndex, states.reels, states.reelState,
                    states.loadedPostIds, userId, states.followStates, states.followRequestedStates,
                    states.likeStates, states.likeCounts, states.saveStates, userApi, states.authorProfiles,
                    states.authorHandles, states.authorAvatars, reelsApi,
                )
            }
        }
    }
    // System back closes the overlay the same way Закрыть does.
    BackHandler(onBack = onDismiss)
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        ReelsPagerContent(
            userId = userId,
            endpoints = endpoints,
            prod = true,
            states = states,
            pagerState = pagerState,
            onBack = onDismiss,
            onOpenProfile = onOpenProfile,
            onOpenPostLikes = onOpenPostLikes,
            onOpenPostComments = onOpenPostComments,
            onOpenPrivateChat = onOpenPrivateChat,
            onPostDeleted = { postId -> state.onPostDeleted?.invoke(postId) },
        )
        // Placed after the pager in the Box, so the button is drawn above it in the top-right
        // corner.
        TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.TopEnd)) {
            Text("Закрыть", color = Color.White)
        }
    }
}
