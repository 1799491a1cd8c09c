/*
 * Pages the reels feed into a ReelsPagerStates and shows it on the main screen's reels tab.
 * loadMoreIfNeeded is the only loader: its guard and the isLoadingMore flag keep page loads from
 * overlapping, and each page is merged through appendReels and then saved as a cache snapshot.
 * ReelsHubScreen keeps one set of state and paging flags per user, pre-filled from that snapshot.
 * One effect loads the first page and then sends each change of the pager's current page to
 * ReelsHubLoadMoreCollector, passing it the same state objects.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/** Reels asked for per feed page. */
internal const val REELS_FEED_PAGE_SIZE = 15

/**
 * Loads the next page of the reels feed unless a load runs already or the last page came: appends
 * its reels with their authors (the first page replaces the cached ones), moves [nextPageIndex] on and records the loaded page in
 * [currentPage]. [reelState] reads "ready", "empty" (no reels at all) or "error".
 */
internal fun loadMoreIfNeeded(
    coroutineScope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    isLastPage: MutableState<Boolean>,
    reels: MutableState<List<ReelFeedItem>>,
    nextPageIndex: MutableState<Int>,
    currentPage: MutableState<Int>,
    reelsApi: BackendReelsApi,
    userId: String,
    reelState: MutableState<String>,
    followStates: MutableState<Map<String, Boolean>>,
    followRequestedStates: MutableState<Map<String, Boolean>>,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    saveStates: MutableState<Map<String, Boolean>>,
    userApi: BackendUserApi,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
    context: Context,
) {
    // The trimmed id is used for the request, for appendReels and as the cache key.
    val viewerId = userId.trim()
    // There is no load while there is no viewer, while a refresh or another load is running, or
    // after the last page.
    if (viewerId.isEmpty() || isRefreshing.value || isLoadingMore.value || isLastPage.value) return
    // The flag is set before the coroutine starts, so a second call in the meantime returns at the
    // guard.
    isLoadingMore.value = true
    coroutineScope.launch {
        try {
            // The index is read when the coroutine runs, not when the call was made.
            val pageIndex = nextPageIndex.value
            reelsApi.getFeed(viewerId, pageIndex, REELS_FEED_PAGE_SIZE)
                .onSuccess { page ->
                    if (pageIndex == 0) reels.value = emptyList()
                    // For page 0 the list was cleared just above. Cached reels are therefore
                    // replaced rather than kept, and reels with the same ids as cached ones are
                    // not skipped as already known.
                    appendReels(
                        page.reels, viewerId, userApi, reels, followStates, likeStates, likeCounts,
                        authorProfiles, authorHandles, authorAvatars,
                    )
                    // currentPage takes the index the server reports, while nextPageIndex counts
                    // on from the one that was asked for.
                    currentPage.value = page.pageIndex
                    nextPageIndex.value = pageIndex + 1
                    // Either signal ends paging. For example, a page of 7 of 15 reels without the
                    // server flag still allows another request, and an empty page after it sets
                    // isLastPage.
                    isLastPage.value = page.isLastPageEmpty || page.reels.isEmpty()
                    // "empty" only when no reels have been gathered across all pages.
                    reelState.value = if (reels.value.isEmpty()) "empty" else "ready"
                    // Saves only the reels, handles and avatars under this viewer, which is what
                    // ReelsHubScreen restores.
                    AppUiCacheStore.persistReelsSnapshot(context, viewerId, reels.value, authorHandles.value, authorAvatars.value)
                }
                .onFailure {
                    // Reels already on screen stay as they are and only the toast shows.
                    // nextPageIndex is not advanced, so the next call asks for the same page
                    // again.
                    if (reels.value.isEmpty()) reelState.value = "error"
                    showToast(context, "Не удалось загрузить рилсы")
                }
        } finally {
            // Cleared in finally, so an exception or cancellation does not block later loads.
            isLoadingMore.value = false
        }
    }
}

/**
 * The main screen's `reels` tab: the reels feed, paged as the viewer nears its end, each reel with
 * its author and actions.
 */
@Composable
internal fun ReelsHubScreen(
    currentUserId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    onOpenProfile: (String) -> Unit,
    onOpenChat: (String, String) -> Unit,
    onOpenLikes: (String) -> Unit,
    onOpenComments: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val reelsApi = remember(endpoints) { BackendReelsApi(endpoints, false) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    // Created once per user and pre-filled from the cached snapshot, so reels show before the
    // network replies. The like, follow and profile maps stay empty until the first page is
    // merged.
    val states = remember(currentUserId) {
        ReelsPagerStates().apply {
            AppUiCacheStore.readReelsSnapshot(context, currentUserId)?.let { cached ->
                reels.value = cached.reels
                authorHandles.value = cached.authorHandles
                authorAvatars.value = cached.authorAvatars
            }
        }
    }
    // The paging flags are keyed on the user too, so switching user starts again from page 0.
    val isRefreshing = remember(currentUserId) { mutableStateOf(false) }
    val isLoadingMore = remember(currentUserId) { mutableStateOf(false) }
    val isLastPage = remember(currentUserId) { mutableStateOf(false) }
    val nextPageIndex = remember(currentUserId) { mutableStateOf(0) }
    val currentPage = remember(currentUserId) { mutableStateOf(0) }
    val pagerState = rememberPagerState(pageCount = { states.reels.value.size })
    // Runs once per user. After the first load, the collect below suspends until the effect is
    // cancelled.
    LaunchedEffect(currentUserId) {
        // nextPageIndex is 0 here, so this request is page 0, which replaces the cached reels.
        loadMoreIfNeeded(
            coroutineScope, isRefreshing, isLoadingMore, isLastPage, states.reels, nextPageIndex,
            currentPage, reelsApi, currentUserId, states.reelState, states.followStates,
            states.followRequestedStates, states.likeStates, states.likeCounts, states.saveStates,
            userApi, states.authorProfiles, states.authorHandles, states.authorAvatars, context,
        )
        // snapshotFlow emits the current page as collection starts and again each time it changes.
        snapshotFlow { pagerState.currentPage }.collect(
            ReelsHubLoadMoreCollector(
                states.reels, coroutineScope, isRefreshing, isLoadingMore, isLastPage, nextPageIndex,
                currentPage, reelsApi, currentUserId, states.reelState, states.followStates,
                states.followRequestedStates, states.likeStates, states.likeCounts, states.saveStates,
                userApi, states.authorProfiles, states.authorHandles, states.authorAvatars, context,
            ),
        )
    }
    // This screen always passes prod = true, and it has nothing to go back to, so onBack does
    // nothing.
    ReelsPagerContent(
        userId = currentUserId,
        endpoints = endpoints,
        prod = true,
        states = states,
        pagerState = pagerState,
        onBack = {},
        onOpenProfile = onOpenProfile,
        onOpenPostLikes = onOpenLikes,
        onOpenPostComments = onOpenComments,
        onOpenPrivateChat = onOpenChat,
    )
}
