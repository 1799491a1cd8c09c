/*
 * Runs the search tab: a LazyColumn with a header item, followed either by a three-column grid of
 * recommended posts or by the live results of the typed query. All state lives in remembered
 * MutableStates inside SearchStubScreen and is passed by reference to top-level helpers and
 * collector objects, which read and write it directly. A query change starts a debounced effect
 * that picks a mode and loads the first page, while a scroll watcher near the list's end drives
 * the next pages of that mode. The recommendations start from a per-user cache, are replaced by
 * the first network page and persisted, then page on while scrolling. Tapping a tile opens a reel
 * overlay or the post viewer, and a long press opens a preview overlay.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.draw.clip
import ru.talravia.core.network.FeedPostPreview
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.HashtagSearchItem
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.SearchPublicChannel

/** Players of the recommendations grid's muted autoplay. */
private const val SEARCH_AUTOPLAY_POOL_SIZE = 2

/** Page size of the recommended posts. */
internal const val SEARCH_RECOMMENDATIONS_PAGE_SIZE = 21

/** Page size of the live search's pages after the first. */
private const val LIVE_SEARCH_PAGE_SIZE = 30

/**
 * These accessors only read or write the given state objects, for callers that hold the states
 * rather than their values.
 */
internal fun searchStubScreenQuery(query: MutableState<String>): String = query.value

internal fun searchStubScreenSetQuery(query: MutableState<String>, value: String) {
    query.value = value
}

internal fun searchStubScreenSetFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

internal fun readHashtags(hashtags: MutableState<List<HashtagSearchItem>>): List<HashtagSearchItem> = hashtags.value

internal fun readIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

internal fun readIsLoadingMore(isLoadingMore: MutableState<Boolean>): Boolean = isLoadingMore.value

internal fun readShowLiveResults(showLiveResults: State<Boolean>): Boolean = showLiveResults.value

/**
 * The QR button's action: scans a code and opens the profile it links to.
 */
internal fun searchStubScreenLaunchQrScanner(
    context: Context,
    isQrScanInFlight: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    userApi: BackendUserApi,
    userId: String,
    onOpenProfile: (String) -> Unit,
) {
    // The same in-flight flag is handed to both the scan and the resolving step that runs on the
    // scanned payload.
    startQrScan(context, isQrScanInFlight, coroutineScope) { payload ->
        resolveQrPayloadAndOpen(payload, userApi, userId, context, onOpenProfile, isQrScanInFlight)
    }
}

/**
 * Which results the live search shows: hashtags for a query starting with '#', users and
 * channels for any other query, and the recommended channels for an empty one.
 */
internal fun searchLiveModeFor(query: String): SearchLiveMode {
    // Trimming comes first, so "  #cat" selects hashtags and a query of only spaces selects the
    // recommended channels.
    val trimmed = query.trim()
    return when {
        // A lone "#" still selects hashtags, and its normalized query is then empty.
        trimmed.startsWith("#") -> SearchLiveMode.Hashtags
        trimmed.isEmpty() -> SearchLiveMode.RecommendedChannels
        else -> SearchLiveMode.UsersAndChannels
    }
}

/** The query as sent to the backend: trimmed, without the leading '#'s of a hashtag query. */
internal fun searchNormalizedQuery(query: String): String = query.trim().trimStart('#').trim()

/** Whether the list at the bottom of [mode] has another page to load. */
internal fun searchStubScreenCanLoadMoreLiveSearch(
    mode: MutableState<SearchLiveMode>,
    channelsLastPage: MutableState<Boolean>,
    usersLastPage: MutableState<Boolean>,
    hashtagsLastPage: MutableState<Boolean>,
): Boolean = when (mode.value) {
    // In this mode the channel list is the only list shown, so its last-page flag decides.
    SearchLiveMode.RecommendedChannels -> !channelsLastPage.value
    // Users are listed below channels, so only the users list pages on; the channels keep their
    // first page.
    SearchLiveMode.UsersAndChannels -> !usersLastPage.value
    SearchLiveMode.Hashtags -> !hashtagsLastPage.value
}

/**
 * Loads the next page of the list at the bottom of [mode] (channels, users or hashtags) and
 * appends it. An empty or failed page ends that list's paging; a failure is told in [state].
 */
internal suspend fun searchStubScreenLoadLiveSearchMore(
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    postsApi: BackendPostsApi,
    isLiveSearchLoading: MutableState<Boolean>,
    isLiveSearchLoadingMore: MutableState<Boolean>,
    mode: MutableState<SearchLiveMode>,
    channelsLastPage: MutableState<Boolean>,
    usersLastPage: MutableState<Boolean>,
    hashtagsLastPage: MutableState<Boolean>,
    channelsPage: MutableState<Int>,
    channels: MutableState<List<SearchPublicChannel>>,
    state: MutableState<String>,
    normalizedQuery: State<String>,
    usersPage: MutableState<Int>,
    users: MutableState<List<PublicUserSummary>>,
    hashtagsPage: MutableState<Int>,
    hashtags: MutableState<List<HashtagSearchItem>>,
) {
    // Skips while the first page is loading or another page is in flight, so requests never
    // overlap and nothing is appended to a list that is being replaced.
    if (isLiveSearchLoading.value || isLiveSearchLoadingMore.value) return
    isLiveSearchLoadingMore.value = true
    // The query and mode are captured before the request so the result can be matched against them
    // once it returns.
    val query = normalizedQuery.value
    val requestMode = mode.value
    // If the user typed or the mode changed during the request, the page belongs to an older
    // search: isStale makes success and failure alike leave every state untouched.
    fun isStale(): Boolean = normalizedQuery.value != query || mode.value != requestMode
    try {
        when (requestMode) {
            // The next page is the stored index plus one; the first-page effect stores the index
            // the backend returned for page 0.
            SearchLiveMode.RecommendedChannels -> chatsApi.searchPublicChannels(query, channelsPage.value + 1, LIVE_SEARCH_PAGE_SIZE)
                .onSuccess { page ->
                    if (isStale()) return@onSuccess
                    // distinctBy keeps the first copy of each chat id, so overlapping pages add no
                    // duplicate rows; duplicate keys would make the LazyColumn throw.
                    channels.value = (channels.value + page.channels).distinctBy { it.chatId }
                    // The page index is taken from the response rather than counted locally.
                    channelsPage.value = page.pageIndex
                    // An empty page or the backend's isLastPageEmpty flag ends the paging of this
                    // list.
                    channelsLastPage.value = page.channels.isEmpty() || page.isLastPageEmpty
                }
                .onFailure { if (!isStale()) { channelsLastPage.value = true; state.value = "Не удалось загрузить каналы" } }
            // Only users are paged in this mode; the channel list shown above them stays as the
            // first-page effect left it.
            SearchLiveMode.UsersAndChannels -> userApi.searchUsers(query, usersPage.value + 1, LIVE_SEARCH_PAGE_SIZE)
                .onSuccess { page ->
                    if (isStale()) return@onSuccess
                    // Users are merged by id, keeping earlier copies and their order.
                    users.value = (users.value + page.users).distinctBy { it.id }
                    usersPage.value = page.pageIndex
                    usersLastPage.value = page.users.isEmpty() || page.isLastPageEmpty
                }
                .onFailure { if (!isStale()) { usersLastPage.value = true; state.value = "Не удалось загрузить пользователей" } }
            SearchLiveMode.Hashtags -> postsApi.searchHashtags(query, hashtagsPage.value + 1, LIVE_SEARCH_PAGE_SIZE)
                .onSuccess { page ->
                    if (isStale()) return@onSuccess
                    // Hashtags are merged by their text, which is also part of their list key.
                    hashtags.value = (hashtags.value + page.hashtags).distinctBy { it.hashtag }
                    hashtagsPage.value = page.pageIndex
                    hashtagsLastPage.value = page.hashtags.isEmpty() || page.isLastPageEmpty
                }
                .onFailure { if (!isStale()) { hashtagsLastPage.value = true; state.value = "Не удалось загрузить хэштеги" } }
        }
    } finally {
        // Runs even on failure or cancellation, so a cancelled request does not block later page
        // loads.
        isLiveSearchLoadingMore.value = false
    }
}

/**
 * The search tab: the header with the search field, then the live results of the query (users and
 * channels, hashtags, or the recommended channels while the field is focused and empty).
 */
@Composable
fun SearchStubScreen(
    userId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onOpenProfile: (String) -> Unit,
    onOpenGroupChat: (String) -> Unit,
    onOpenHashtag: (String) -> Unit,
    onOpenMap: () -> Unit,
    isTabActive: Boolean,
    onOpenReel: (String) -> Unit,
    onOpenPost: (List<FeedPostPreview>, Int) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenPrivateChat: (String, String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The endpoints are rebuilt only when one of the three URLs changes, and the three API clients
    // only when the endpoints do, so a change of debugToolsEnabled alone does not rebuild them.
    val endpoints = remember(apiBaseUrl, wsUrl, publicSiteUrl) { BackendEndpoints(apiBaseUrl, wsUrl, publicSiteUrl) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, debugToolsEnabled) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, debugToolsEnabled) }
    val query = remember { mutableStateOf("") }
    val searchFieldFocused = remember { mutableStateOf(false) }
    val isQrScanInFlight = remember { mutableStateOf(false) }
    // derivedStateOf re-runs only when query changes, giving the text sent to the backend for both
    // first and later pages.
    val normalizedQuery = remember { derivedStateOf { searchNormalizedQuery(query.value) } }
    // Live results are shown while the field has focus or the query has text; a focused, empty
    // field shows the recommended channels.
    val showLiveResults = remember { derivedStateOf { searchFieldFocused.value || query.value.isNotBlank() } }
    val liveSearchMode = remember { mutableStateOf(SearchLiveMode.RecommendedChannels) }
    val isLiveSearchLoading = remember { mutableStateOf(false) }
    val isLiveSearchLoadingMore = remember { mutableStateOf(false) }
    val liveSearchState = remember { mutableStateOf("") }
    val liveSearchUsers = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    val liveSearchChannels = remember { mutableStateOf<List<SearchPublicChannel>>(emptyList()) }
    val liveSearchHashtags = remember { mutableStateOf<List<HashtagSearchItem>>(emptyList()) }
    // A page index of 0 stands for the first page; later loads request the stored index plus one.
    val liveSearchUsersPage = remember { mutableStateOf(0) }
    val liveSearchChannelsPage = remember { mutableStateOf(0) }
    val liveSearchHashtagsPage = remember { mutableStateOf(0) }
    val liveSearchUsersLastPage = remember { mutableStateOf(false) }
    val liveSearchChannelsLastPage = remember { mutableStateOf(false) }
    val liveSearchHashtagsLastPage = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // The grid starts from this user's cached recommendations, so it has content before the
    // network answers.
    val recommendations = remember { mutableStateOf(AppUiCacheStore.readSearchRecommendations(context, userId)) }
    val recommendationsPage = remember { mutableStateOf(0) }
    val recommendationsLastPage = remember { mutableStateOf(false) }
    // Starts true, so the grid shows "Загрузка..." and the recommendations paging stays blocked
    // until the first page has finished.
    val isRefreshingRecommendations = remember { mutableStateOf(true) }
    val isLoadingMoreRecommendations = remember { mutableStateOf(false) }
    // Counts consecutive pages that added no new post; the recommendations paging ends when it
    // reaches 3.
    val recommendationsNoGrowthStreak = remember { mutableStateOf(0) }
    val recommendationsState = remember { mutableStateOf("") }
    val openReelsOverlay = remember { mutableStateOf<ProfileReelsOverlayState?>(null) }
    // Set by a tile's long press and consumed by the effect below, which turns it into
    // previewPost.
    val longPressPostIndex = remember { mutableStateOf<Int?>(null) }
    val previewPost = remember { mutableStateOf<FeedPostPreview?>(null) }
    // Holds SEARCH_AUTOPLAY_POOL_SIZE players for the whole time the screen is composed.
    val searchAutoplayPool = remember { SearchAutoplayPlayerPool(context, SEARCH_AUTOPLAY_POOL_SIZE) }
    // The returned object is the effect's dispose handler, so the pool is handed to it when the
    // screen leaves composition.
    DisposableEffect(searchAutoplayPool) { SearchAutoplayPoolDisposable(searchAutoplayPool) }
    val color = TalraviaAdaptiveColors.fieldBackground()
    val muted = TalraviaAdaptiveColors.secondaryText()

    // A new query (after a short pause in typing) loads the first page of its mode.
    LaunchedEffect(showLiveResults.value, query.value) {
        // Changing the query restarts this effect and cancels the previous run, so the 300ms delay
        // acts as a debounce: typing "cat" quickly triggers one search, after the final keystroke.
        if (!showLiveResults.value) return@LaunchedEffect
        delay(300)
        val mode = searchLiveModeFor(query.value)
        val normalized = normalizedQuery.value
        // The mode is set and the loading flag raised before any request, so the next-page loader
        // skips while the first page loads.
        liveSearchMode.value = mode
        isLiveSearchLoading.value = true
        liveSearchState.value = ""
        try {
            when (mode) {
                SearchLiveMode.Hashtags -> {
                    // Page 0 of the hashtags; a failed request becomes null and clears the list.
                    val page = postsApi.searchHashtags(normalized, 0, LIVE_SEARCH_PAGE_SIZE).getOrNull()
                    liveSearchHashtags.value = page?.hashtags.orEmpty()
                    liveSearchHashtagsPage.value = page?.pageIndex ?: 0
                    // A missing, empty or flagged page stops further hashtag paging.
                    liveSearchHashtagsLastPage.value = page == null || page.hashtags.isEmpty() || page.isLastPageEmpty
                    if (page == null) liveSearchState.value = "Не удалось выполнить поиск"
                }
                else -> {
                    // Channels are fetched in both non-hashtag modes; users only in
                    // UsersAndChannels, and both requests run at the same time inside this
                    // effect's scope.
                    val channelsDeferred = async { searchChannelsDeferred(chatsApi, normalized) }
                    val usersDeferred = if (mode == SearchLiveMode.UsersAndChannels) async { searchUsersDeferred(userApi, normalized) } else null
                    val channelsPage = channelsDeferred.await().getOrNull()
                    val usersPage = usersDeferred?.await()?.getOrNull()
                    // A failed channel request leaves an empty list and page 0 rather than the
                    // previous query's results.
                    liveSearchChannels.value = channelsPage?.channels.orEmpty()
                    liveSearchChannelsPage.value = channelsPage?.pageIndex ?: 0
                    liveSearchChannelsLastPage.value = channelsPage == null || channelsPage.channels.isEmpty() || channelsPage.isLastPageEmpty
                    liveSearchUsers.value = usersPage?.users.orEmpty()
                    liveSearchUsersPage.value = usersPage?.pageIndex ?: 0
                    liveSearchUsersLastPage.value = usersPage == null || usersPage.users.isEmpty() || usersPage.isLastPageEmpty
                    // The error shows if any of the requests that were made failed; in
                    // RecommendedChannels that is only the channel request.
                    if (channelsPage == null || (usersDeferred != null && usersPage == null)) {
                        liveSearchState.value = "Не удалось выполнить поиск"
                    }
                }
            }
        } finally {
            // Cleared even when the effect is cancelled by a newer query, which then raises it
            // again itself.
            isLiveSearchLoading.value = false
        }
    }
    // Runs once, and again only if the API client is rebuilt. A successful first page replaces the
    // cached list and is written back to the cache.
    LaunchedEffect(postsApi) {
        postsApi.getRecommendedPosts(0, SEARCH_RECOMMENDATIONS_PAGE_SIZE)
            .onSuccess { page ->
                recommendations.value = page.posts.distinctBy { it.id }
                recommendationsPage.value = page.pageIndex
                recommendationsLastPage.value = page.posts.isEmpty() || page.isLastPageEmpty
                AppUiCacheStore.persistSearchRecommendations(context, userId, recommendations.value)
            }
            .onFailure { recommendationsState.value = "Не удалось загрузить рекомендации" }
        // Cleared after success or failure alike, which unblocks the recommendations paging.
        isRefreshingRecommendations.value = false
    }
    // Each distinct pair of first visible index and item count is handed to
    // SearchStubLoadMoreRecommendations, together with the recommendations' states and paging
    // inputs.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.layoutInfo.totalItemsCount }
            .distinctUntilChanged()
            .collect(
                SearchStubLoadMoreRecommendations(
                    listState, showLiveResults, recommendations, recommendationsLastPage,
                    isRefreshingRecommendations, isLoadingMoreRecommendations, recommendationsPage, postsApi,
                    SEARCH_RECOMMENDATIONS_PAGE_SIZE, recommendationsNoGrowthStreak, recommendationsState, context, userId,
                ),
            )
    }
    // Clearing the index right away makes a second long press on the same tile change the key
    // again and restart this effect; getOrNull gives no preview if the list no longer reaches that
    // index.
    LaunchedEffect(longPressPostIndex.value) {
        longPressPostIndex.value?.let { index ->
            previewPost.value = recommendations.value.getOrNull(index)
            longPressPostIndex.value = null
        }
    }
    // Players play only while the grid is on screen.
    LaunchedEffect(isTabActive, showLiveResults.value) {
        // Players resume only while the tab is active and the grid is shown; any other case pauses
        // them all.
        if (isTabActive && !showLiveResults.value) searchAutoplayPool.resumeBoundPlayers() else searchAutoplayPool.pauseAll()
    }
    // The first video tiles on screen (as many as the pool has players) play muted.
    val recommendationRows = remember(recommendations.value) { recommendations.value.chunked(3) }
    // The keys of the visible "recs-N" items become row numbers, and items with other keys are
    // dropped. The videos of those rows that have a URL are taken in order, and the first two get
    // slots 0 and 1. For example, visible rows 2 and 3 holding videos A, B and C give {A→0, B→1}.
    // While the live results are shown no row keys are visible, so the map is empty.
    val activeRecommendationVideoSlots by remember(recommendationRows) {
        derivedStateOf {
            val visibleRows = listState.layoutInfo.visibleItemsInfo.mapNotNull { (it.key as? String)?.removePrefix("recs-")?.toIntOrNull() }
            visibleRows.flatMap { recommendationRows.getOrNull(it).orEmpty() }
                .filter { isVideoPost(it) && !it.primaryVideoUrl.isNullOrBlank() }
                .take(SEARCH_AUTOPLAY_POOL_SIZE)
                .mapIndexed { slot, post -> post.id to slot }
                .toMap()
        }
    }
    // Reaching the last rows loads the next page.
    LaunchedEffect(listState) {
        // Emits whether the last visible item is among the last four, and the item count. With 40
        // items and the last visible index 36 this gives true to 40; including the count makes a
        // longer list emit again even while the flag stays true.
        snapshotFlow {
            val info = listState.layoutInfo
            // With no visible item -1 is used, and an empty list never counts as near the end.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: -1
            (info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 4) to info.totalItemsCount
        }.distinctUntilChanged().collect(
            SearchStubLiveSearchCollector(
                showLiveResults, isLiveSearchLoading, isLiveSearchLoadingMore, liveSearchMode,
                liveSearchChannelsLastPage, liveSearchUsersLastPage, liveSearchHashtagsLastPage,
                chatsApi, userApi, postsApi, liveSearchChannelsPage, liveSearchChannels, liveSearchState,
                normalizedQuery, liveSearchUsersPage, liveSearchUsers, liveSearchHashtagsPage, liveSearchHashtags,
            ),
        )
    }
    // Adapts the screen's string callback to the hashtag rows, which pass the whole item.
    val onOpenHashtagItem = remember(onOpenHashtag) { { item: HashtagSearchItem -> onOpenHashtag(item.hashtag) } }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        // The header is always item 0, before both the grid and the live results.
        item {
            SearchStubScreenLazyItem(
                color, query, context, coroutineScope, userApi, userId, onOpenProfile, onOpenMap,
                isQrScanInFlight, searchFieldFocused, muted,
            )
        }
        if (!showLiveResults.value) {
            // The "recs-$index" key is the form that the autoplay slot lookup above parses back
            // into a row number.
            itemsIndexed(recommendationRows, key = { index, _ -> "recs-$index" }) { rowIndex, rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = if (rowIndex > 0) 1.dp else 0.dp).background(TalraviaAdaptiveColors.softDivider()),
                    horizontalArrangement = Arrangement.spacedBy(1.dp),
                ) {
                    // Missing cells of a short last row get spacers with the tiles' weight and
                    // aspect ratio, so the tiles keep the same width as in full rows.
                    for (col in 0 until 3) {
                        val post = rowItems.getOrNull(col)
                        if (post == null) {
                            Spacer(Modifier.weight(1f).aspectRatio(0.7692308f))
                        } else {
                            // Rows come from chunked(3), so row 2, column 1 is index 7 of the
                            // recommendations list.
                            val index = rowIndex * 3 + col
                            val onOpenClick = remember(post, onOpenReel, onOpenPost, index) {
                                RecommendationOpenClick(post, onOpenPost, index, onOpenReel, recommendations, recommendationsLastPage, recommendationsPage, openReelsOverlay)
                            }
                            // The long press only records the index; the effect above resolves it
                            // to a post.
                            val onLongPress = remember(index) { RecommendationLongPressClick(index, longPressPostIndex) }
                            // A post has a slot only if it is among the first visible videos;
                            // otherwise its tile shows the play mark.
                            val slot = activeRecommendationVideoSlots[post.id]
                            SearchRecommendationTile(
                                Modifier.weight(1f).aspectRatio(0.7692308f),
                                post,
                                isTabActive && slot != null,
                                searchAutoplayPool,
                                slot,
                                onOpenClick,
                                onLongPress,
                            )
                        }
                    }
                }
            }
            // Loading takes priority over an error message; with neither, no status item is added.
            val recsStatus = when {
                isRefreshingRecommendations.value || isLoadingMoreRecommendations.value -> "Загрузка..."
                recommendationsState.value.isNotEmpty() -> recommendationsState.value
                else -> ""
            }
            if (recsStatus.isNotEmpty()) {
                item {
                    Text(recsStatus, color = muted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(24.dp))
                }
            }
        }
        if (showLiveResults.value) {
            if (liveSearchMode.value == SearchLiveMode.Hashtags) {
                val hashtags = liveSearchHashtags.value
                itemsIndexed(hashtags, key = { _, item -> "hashtag-${item.hashtag}" }) { index, _ ->
                    SearchStubItemContent(hashtags, onOpenHashtagItem, liveSearchHashtags)(this, index)
                }
            } else {
                val channels = liveSearchChannels.value
                // A channel row gets a divider unless it is the last one and no users follow it in
                // this mode.
                itemsIndexed(channels, key = { _, item -> "channel-${item.chatId}" }) { index, channel ->
                    val showDivider = index < channels.lastIndex ||
                        liveSearchMode.value == SearchLiveMode.UsersAndChannels && liveSearchUsers.value.isNotEmpty()
                    SearchChannelResultRow(channel, showDivider, remember(channel, onOpenGroupChat) { ChannelRowClick(channel, onOpenGroupChat) })
                }
                if (liveSearchMode.value == SearchLiveMode.UsersAndChannels) {
                    val users = liveSearchUsers.value
                    // Users follow the channels, and the last user has no divider.
                    itemsIndexed(users, key = { _, item -> "user-${item.id}" }) { index, user ->
                        SearchUserResultRow(user, index < users.lastIndex, remember(user, onOpenProfile) { UserRowClick(user, onOpenProfile) })
                    }
                }
            }
            // In UsersAndChannels the result counts as empty only when both lists are empty.
            val isEmpty = when (liveSearchMode.value) {
                SearchLiveMode.Hashtags -> liveSearchHashtags.value.isEmpty()
                SearchLiveMode.UsersAndChannels -> liveSearchUsers.value.isEmpty() && liveSearchChannels.value.isEmpty()
                SearchLiveMode.RecommendedChannels -> liveSearchChannels.value.isEmpty()
            }
            val status = when {
                isLiveSearchLoading.value || isLiveSearchLoadingMore.value -> "Загрузка..."
                liveSearchState.value.isNotEmpty() -> liveSearchState.value
                // "Ничего не найдено" needs a non-blank query, so a focused, empty field with no
                // recommended channels shows no status.
                isEmpty && query.value.isNotBlank() -> "Ничего не найдено"
                else -> ""
            }
            if (status.isNotEmpty()) {
                item {
                    Text(status, color = muted, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(24.dp))
                }
            }
        }
    }
    // The reel overlay is drawn over the list while its state is set; dismissing it clears the
    // state.
    openReelsOverlay.value?.let { overlay ->
        ProfileReelsOverlay(overlay, userId, endpoints, { openReelsOverlay.value = null }, onOpenProfile, onOpenPostLikes, onOpenPostComments, onOpenPrivateChat)
    }
    // A long-pressed post shows in a rounded card over a dimmed backdrop; tapping the backdrop
    // clears previewPost and closes it.
    previewPost.value?.let { preview ->
        SearchOverlay(onDismissRequest = { previewPost.value = null }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(18.dp)).background(TalraviaAdaptiveColors.surface())) {
                // The preview's content gets the same reel and post callbacks and paging states as
                // the grid tiles, plus previewPost itself.
                val content = SearchStubScreenItemContent(
                    preview, onOpenReel, onOpenPost, muted, previewPost, recommendations,
                    recommendationsLastPage, recommendationsPage, openReelsOverlay,
                )
                with(content) { Content() }
            }
        }
    }
}
