/*
 * Builds the signed-in user's own profile screen from the backend clients and a local snapshot
 * cache. The cached snapshot fills the profile and posts at once. One effect then reloads the
 * profile, stories and highlights, the first posts page and the events, and writes the snapshot
 * back. A scroll observer hands visible-index pairs to a paging collector, and a second effect
 * loads the watch history when its tab is opened. The relations list, highlight dialogs, QR code,
 * posts sheet and reels overlay sit above the list in one Box, each shown from a nullable or
 * boolean state.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

/**
 * The signed-in user's own profile ([currentUserId]): header with QR, create and settings buttons,
 * avatar with stories and the followers / following counters (each opens its list), edit profile
 * and saved posts buttons, the posts grid (paged) and the schedule of upcoming events.
 */
@Composable
internal fun ProfileStubScreen(
    currentUserId: String,
    baseUrl: String,
    wsBaseUrl: String,
    deepLinkDomain: String,
    isDebug: Boolean,
    onBackClick: (() -> Unit)? = null,
    onOpenEditProfile: () -> Unit = {},
    onOpenSavedPosts: () -> Unit = {},
    onOpenOwnProfileSettings: () -> Unit = {},
    onOpenCreate: (String) -> Unit = {},
    onOpenUserProfile: (String) -> Unit = {},
    onOpenStory: (String) -> Unit = {},
    onOpenReel: (String) -> Unit = {},
    onOpenPostComments: (String) -> Unit = {},
    onOpenEvent: (String) -> Unit = {},
    onOpenPostLikes: (String) -> Unit = {},
    onOpenPrivateChat: (String, String) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The endpoints and the API clients are rebuilt only when a URL or the deep link domain
    // changes, so each client keeps the isDebug value it was built with.
    val endpoints = remember(baseUrl, wsBaseUrl, deepLinkDomain) { BackendEndpoints(baseUrl, wsBaseUrl, deepLinkDomain) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, isDebug) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, isDebug) }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, isDebug) }
    val eventsApi = remember(endpoints) { BackendEventsApi(endpoints, isDebug) }
    // The trimmed id keys all per-user state below, so switching users drops the old lists and
    // flags and rereads the cache.
    val userId = currentUserId.trim()
    // A null snapshot leaves the profile null and the posts empty until the network load ends.
    val cached = remember(userId) { AppUiCacheStore.readProfileSnapshot(context, userId) }
    val profile = remember(userId) { mutableStateOf(cached?.profile) }
    val profileState = remember(userId) { mutableStateOf("") }
    val posts = remember(userId) { mutableStateOf(cached?.posts.orEmpty()) }
    val openReelsOverlay = remember(userId) { mutableStateOf<ProfileReelsOverlayState?>(null) }
    val openPostsSheet = remember(userId) { mutableStateOf<OpenPostsSheetState?>(null) }
    val postsState = remember(userId) { mutableStateOf("") }
    val currentPage = remember(userId) { mutableStateOf(0) }
    val isLastPage = remember(userId) { mutableStateOf(false) }
    val isLoadingMore = remember(userId) { mutableStateOf(false) }
    val isRefreshing = remember(userId) { mutableStateOf(false) }
    val ownStories = remember(userId) { mutableStateOf(emptyList<StoryListItem>()) }
    val ownHighlights = remember(userId) { mutableStateOf(emptyList<StoryHighlight>()) }
    val profileEvents = remember(userId) { mutableStateOf(emptyList<UserEventSummary>()) }
    val profileEventsState = remember(userId) { mutableStateOf("") }
    val highlightStates = remember(userId) { ProfileHighlightStates() }
    // The content tab, the relations tab and the QR flag are not keyed by user, so they carry over
    // when userId changes.
    val selectedContentTab = remember { mutableStateOf(0) }
    val historyPosts = remember(userId) { mutableStateOf(emptyList<FeedPostPreview>()) }
    val historyState = remember(userId) { mutableStateOf("") }
    val openRelationsTab = remember { mutableStateOf<ProfileRelationTab?>(null) }
    val isQrCodeScreenVisible = remember { mutableStateOf(false) }
    val strokeGray = TalraviaAdaptiveColors.softDivider()
    val listState = rememberLazyListState()

    LaunchedEffect(userId) {
        // An empty id loads nothing and leaves the cached or empty state as it is.
        if (userId.isEmpty()) return@LaunchedEffect
        isRefreshing.value = true
        loadProfileHomeObserver(userApi, userId, profile, profileState, context, posts, storiesApi, ownStories, ownHighlights)
        loadPosts(postsApi, userId, posts, currentPage, isLastPage, postsState, context, profile, 0, true)
        // The snapshot is written after both loads, whether they succeeded or not, so it holds
        // whatever profile and posts are current at that point.
        AppUiCacheStore.persistProfileSnapshot(context, userId, profile.value, posts.value)
        // The user is passed as both viewer and target. The fresh state already holds the id, so
        // the username lookup is skipped, and the events request asks for all events rather than
        // only public ones.
        loadProfileEvents(userId, eventsApi, userId, userApi, mutableStateOf(userId), profileEvents, profileEventsState)
        // The refresh flag clears only after the events finish as well, so the whole chain counts
        // as one refresh.
        isRefreshing.value = false
    }
    LaunchedEffect(selectedContentTab.value) {
        // This effect runs on every tab change but fetches only for the history tab (index 2), and
        // it refetches each time that tab is entered.
        if (selectedContentTab.value != 2) return@LaunchedEffect
        // Posts are fetched one after another in the stored id order. An id whose fetch fails is
        // dropped by mapNotNull, so three ids with one failure give two tiles.
        historyPosts.value = WatchHistoryStore(context).photoPostIds().mapNotNull { postsApi.getPost(it).getOrNull() }
        historyState.value = if (historyPosts.value.isEmpty()) "Публикаций пока нет" else ""
    }
    // Keyed on the list state, so the flow starts once. snapshotFlow emits only when the pair of
    // last visible index (-1 when nothing is visible) and total item count changes, and each pair
    // goes to the paging collector.
    LaunchedEffect(listState) {
        snapshotFlow {
            (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) to listState.layoutInfo.totalItemsCount
        }.collect(
            ProfileHomePostsCollector(
                selectedContentTab, isRefreshing, isLoadingMore, isLastPage, posts, currentPage, postsApi, userId,
                postsState, context, profile,
            ),
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            if (onBackClick != null) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                }
            }
            LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().weight(1f)) {
                item {
                    ProfileHeaderItemContent(
                        Color(0xFF0A84FF), profile.value?.username.orEmpty(), profile, isQrCodeScreenVisible,
                        onOpenOwnProfileSettings, onOpenCreate,
                    )(this)
                }
                item {
                    // Live is forced off for the own profile, and the active-live state is a
                    // remembered null. The story id passed is that of the first own story, or
                    // empty when there are none, and the name falls back to the username when
                    // blank.
                    PublicProfileStubItemContent(
                        targetUserId = userId,
                        openRelationsTab = openRelationsTab,
                        muted = TalraviaAdaptiveColors.secondaryText(),
                        profile = profile,
                        avatarUrl = profile.value?.avatarUrl.orEmpty(),
                        hasProfileStories = ownStories.value.isNotEmpty(),
                        hasActiveLive = false,
                        storyRingColor = Color(0xFF0A84FF),
                        onOpenLive = null,
                        storyToOpenId = ownStories.value.firstOrNull()?.id.orEmpty(),
                        onOpenStory = onOpenStory,
                        displayName = profile.value?.name?.takeIf { it.isNotBlank() } ?: profile.value?.username.orEmpty(),
                        bioText = profile.value?.bio.orEmpty(),
                        activeLive = remember { mutableStateOf(null) },
                    )(this)
                }
                // The status row appears only while the profile load has left a message.
                if (profileState.value.isNotEmpty()) {
                    item { PublicProfileStatusItem(profileState) }
                }
                item { with(ProfileEditAndSavedButtonsItem(strokeGray, onOpenEditProfile, onOpenSavedPosts)) { Content() } }
                item { with(highlightStates.stripItem(ownHighlights, ownStories, context, onOpenStory)) { Content() } }
                item { with(ProfileHomeSegmentRow(selectedContentTab)) { invoke() } }
                item { with(ProfileHomeSegmentIndicator(strokeGray, selectedContentTab)) { invoke() } }
                // Only the selected tab's rows are added to the list; all three tabs share the
                // header items above.
                if (selectedContentTab.value == 0) {
                    if (postsState.value.isNotEmpty()) {
                        item { PublicProfileStatusItem(postsState) }
                    }
                    // Posts are laid out three per row: seven posts give rows of 3, 3 and 1.
                    val rows = posts.value.chunked(3)
                    // The same opener is passed for both post callbacks of a row, each building
                    // one action from the tapped post, the grid's list and both overlay states.
                    val openPost = { post: FeedPostPreview -> OpenPostSheetAction(post, posts, openReelsOverlay, openPostsSheet)() }
                    items(rows.size) { index ->
                        ProfileHomePostsRowItem(
                            rows, userId, context, openPost, openPost, posts, isLastPage, currentPage, profile, openReelsOverlay,
                        ).invoke(this, index)
                    }
                }
                if (selectedContentTab.value == 1) {
                    if (profileEventsState.value.isNotEmpty()) {
                        item { ProfileUpcomingEventsItemContent(profileEventsState)(this) }
                    }
                    // Upcoming: events that have not ended (or started, when no end is known) yet.
                    val now = System.currentTimeMillis()
                    // Example: an event with no end that starts at 1,000 ms is kept while now is
                    // 500 ms and dropped once now passes 1,000. With neither time set, the event
                    // falls back to now and is always kept.
                    val upcoming = profileEvents.value.filter { (it.endMs ?: it.startMs ?: now) >= now }
                    val itemContent = ProfileHomeItemsContent(upcoming) { event -> onOpenEvent(event.id) }
                    items(upcoming.size) { index -> itemContent(this, index) }
                }
                if (selectedContentTab.value == 2) {
                    if (historyState.value.isNotEmpty()) {
                        item { PublicProfileStatusItem(historyState) }
                    }
                    // The posts opened from the grid, the last opened first; a tile opens as the grid's do.
                    val rows = historyPosts.value.chunked(3)
                    // History taps bind the action to the history list instead of the grid's.
                    val openPost = { post: FeedPostPreview -> OpenPostSheetAction(post, historyPosts, openReelsOverlay, openPostsSheet)() }
                    items(rows.size) { index ->
                        ProfileHomePostsRowItem(
                            rows, userId, context, openPost, openPost, historyPosts, mutableStateOf(true), currentPage, profile, openReelsOverlay,
                        ).invoke(this, index)
                    }
                }
            }
        }
        // Later children of the Box draw over the list, so the relations list covers the screen
        // while a tab is set, and closing it resets the tab to null. The own id serves as both the
        // listed user and the viewer.
        openRelationsTab.value?.let { tab ->
            ProfileRelationsList(tab, userId, userId, userApi, onOpenUserProfile) { openRelationsTab.value = null }
        }
        ProfileHighlightDialogs(highlightStates, storiesApi, userId, ownStories, ownHighlights)
        if (isQrCodeScreenVisible.value) {
            // The link prefix drops trailing slashes from the public base before adding /u/, so a
            // base with or without a final slash gives the same prefix.
            ProfileQrCodeOverlay(profile.value, userId, "${endpoints.publicWebBaseUrl.trimEnd('/')}/u/", userApi, isQrCodeScreenVisible, onOpenUserProfile)
        }
        openPostsSheet.value?.let { sheet ->
            PostsListOverlayStubScreen(
                remember(sheet) {
                    // remember(sheet) makes the copy once per opened sheet. Its callbacks edit the
                    // grid's posts list, so a post deleted or edited in the sheet also changes in
                    // the grid behind it.
                    sheet.copy(
                        onPostDeleted = { id -> posts.value = posts.value.filterNot { it.id == id } },
                        onPostUpdated = { post -> posts.value = posts.value.map { if (it.id == post.id) post else it } },
                    )
                },
                userId, endpoints, { openPostsSheet.value = null }, onOpenUserProfile, onOpenPostLikes, onOpenPostComments,
            )
        }
        // The reels overlay gets only a delete callback, which removes the post from the grid's
        // list by id.
        openReelsOverlay.value?.let { overlay ->
            ProfileReelsOverlay(
                remember(overlay) { overlay.copy(onPostDeleted = { id -> posts.value = posts.value.filterNot { it.id == id } }) },
                userId, endpoints, { openReelsOverlay.value = null }, onOpenUserProfile, onOpenPostLikes,
                onOpenPostComments, onOpenPrivateChat,
            )
        }
    }
}

/**
 * Full-screen list of [userId]'s followers or followings ([tab]); each row opens the user's
 * profile, and [viewerId] follows or unfollows them from it.
 */
@Composable
internal fun ProfileRelationsList(
    tab: ProfileRelationTab,
    userId: String,
    viewerId: String,
    userApi: BackendUserApi,
    onOpenUserProfile: (String) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // These three reset when the tab changes, and the loading flag starts true until the first
    // load ends.
    val users = remember(tab) { mutableStateOf(emptyList<PublicUserSummary>()) }
    val screenState = remember(tab) { mutableStateOf("") }
    val isRefreshing = remember(tab) { mutableStateOf(true) }
    // The three follow sets are not keyed, so they outlast a tab change within this list.
    val viewerFollowingIds = remember { mutableStateOf(emptySet<String>()) }
    val followRequestedIds = remember { mutableStateOf(emptySet<String>()) }
    val followInFlightIds = remember { mutableStateOf(emptySet<String>()) }
    // The viewer's following ids are refreshed before the page loads, so rows start from a current
    // follow set. A failed page sets the error message, and loading ends either way.
    LaunchedEffect(tab, userId) {
        refreshViewerFollowingIds(viewerId, userApi, viewerFollowingIds)
        val page = if (tab == ProfileRelationTab.Followers) userApi.getFollowersList(userId) else userApi.getFollowingList(userId)
        page.onSuccess { users.value = it.users }.onFailure { screenState.value = "Ошибка загрузки" }
        isRefreshing.value = false
    }
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад") }
                Text(
                    if (tab == ProfileRelationTab.Followers) "Подписчики" else "Подписки",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            val items = users.value
            val itemContent = ProfileRelationsOverlayItemContent(
                items, viewerId, viewerFollowingIds, followRequestedIds, followInFlightIds, coroutineScope, userApi,
                context, onOpenUserProfile, TalraviaAdaptiveColors.softDivider(),
            )
            LazyColumn {
                // The status row shows only while the list is empty: during loading, or after an
                // empty or failed result.
                if (items.isEmpty()) {
                    item { ProfileRelationsStatusItem(isRefreshing, screenState)(this, 0) }
                }
                // Rows are keyed by user id, and LazyColumn requires unique keys, so a page must
                // not repeat a user.
                items(items.size, key = { items[it].id }) { index -> itemContent(this, index) }
            }
        }
    }
}
