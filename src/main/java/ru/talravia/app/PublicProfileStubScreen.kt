/*
 * Shows another user's profile as one Compose screen. It builds the backend clients from the three
 * URLs and keeps the profile, relation, follow, story, post and event data in MutableState values,
 * then hands those same states to helpers that fill and change them. One launched effect runs
 * observePublicProfile to load everything for the handle and viewer. A second effect watches the
 * list's scroll position and feeds it to PublicProfilePostsCollector for paging. The LazyColumn
 * reads the states to choose what to draw. The action sheet, relation lists, alert, posts sheet
 * and reels overlay come after the column, so they draw over it.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.ProfileRelationState
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

/**
 * Another user's profile ([userId] is the username or id the route carries) as [currentUserId]
 * sees it: header with counters (each opens its list) and stories, the location (opens the map),
 * follow / message or unblock buttons, the blocked notice, posts (paged) and events tabs, and the
 * block / report actions sheet.
 */
@Composable
internal fun PublicProfileStubScreen(
    userId: String,
    currentUserId: String,
    baseUrl: String,
    wsUrl: String,
    defaultMediaBaseUrl: String,
    isLight: Boolean,
    onBack: () -> Unit,
    openCrossroadsScreen: ((String) -> Unit)? = null,
    onOpenReel: (String) -> Unit = {},
    onOpenUserProfileByUsername: ((String) -> Unit)? = null,
    onOpenPrivateChat: ((String, String) -> Unit)? = null,
    onOpenPostLikes: ((String) -> Unit)? = null,
    onOpenPostComments: ((String) -> Unit)? = null,
    onOpenStoryViewer: ((String) -> Unit)? = null,
    onOpenLiveViewer: ((String) -> Unit)? = null,
    onOpenPinnedProfile: (() -> Unit)? = null,
    onOpenEventProfile: ((String) -> Unit)? = null,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The endpoints are remembered by the three URLs and each client by the endpoints, so a URL
    // change rebuilds all six clients while ordinary recompositions reuse them.
    val endpoints = remember(baseUrl, wsUrl, defaultMediaBaseUrl) { BackendEndpoints(baseUrl, wsUrl, defaultMediaBaseUrl) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, false) }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, false) }
    val eventsApi = remember(endpoints) { BackendEventsApi(endpoints, false) }
    val liveApi = remember(endpoints) { BackendLiveApi(endpoints, false) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, false) }

    // States remembered with this handle as key start over when the route carries another handle.
    // States remembered without a key keep their values across such a change. These are the follow
    // sets, the tab, the relations tab, the in-flight flags, the sheet flag and the alert.
    val inputHandle = userId
    val viewerUserId = currentUserId
    val normalizedViewerId = currentUserId.trim()
    val profile = remember(inputHandle) { mutableStateOf<PublicUserSummary?>(null) }
    val profileState = remember(inputHandle) { mutableStateOf("") }
    val resolvedUserId = remember(inputHandle) { mutableStateOf<String?>(null) }
    val relationState = remember(inputHandle) { mutableStateOf<ProfileRelationState?>(null) }
    // The follow sets hold user ids, not per-profile flags, so one set serves every profile; the
    // header tests whether targetUserId is a member.
    val viewerFollowingIds = remember { mutableStateOf(emptySet<String>()) }
    val followRequestedIds = remember { mutableStateOf(emptySet<String>()) }
    val followInFlightIds = remember { mutableStateOf(emptySet<String>()) }
    val userStories = remember(inputHandle) { mutableStateOf(emptyList<StoryListItem>()) }
    val profileHighlights = remember(inputHandle) { mutableStateOf(emptyList<StoryHighlight>()) }
    val posts = remember(inputHandle) { mutableStateOf(emptyList<FeedPostPreview>()) }
    val postsState = remember(inputHandle) { mutableStateOf("") }
    // The page index, last-page flag and loading-more flag form the paging cursor shared by
    // observePublicProfile, the scroll collector and the post rows.
    val postsPageIndex = remember(inputHandle) { mutableStateOf(0) }
    val isPostsLastPage = remember(inputHandle) { mutableStateOf(false) }
    val isPostsLoadingMore = remember(inputHandle) { mutableStateOf(false) }
    val profileEvents = remember(inputHandle) { mutableStateOf(emptyList<UserEventSummary>()) }
    val profileEventsState = remember(inputHandle) { mutableStateOf("") }
    val activeLive = remember(inputHandle) { mutableStateOf<LiveStream?>(null) }
    // Tab 0 shows posts; any other value shows events.
    val selectedContentTab = remember { mutableStateOf(0) }
    val openRelationsTab = remember { mutableStateOf<ProfileRelationTab?>(null) }
    val messageInFlight = remember { mutableStateOf(false) }
    val isProfileActionInFlight = remember { mutableStateOf(false) }
    val showProfileActionsSheet = remember { mutableStateOf(false) }
    val profileActionAlertContent = remember { mutableStateOf<TalraviaActionAlertContent?>(null) }
    val openReelsOverlay = remember(inputHandle) { mutableStateOf<ProfileReelsOverlayState?>(null) }
    val openPostsSheet = remember(inputHandle) { mutableStateOf<OpenPostsSheetState?>(null) }

    // The effect restarts when the handle or the trimmed viewer id changes, and Compose cancels
    // the previous run, so results from an old profile stop arriving.
    LaunchedEffect(inputHandle, normalizedViewerId) {
        observePublicProfile(
            viewerUserId, userApi, viewerFollowingIds, profile, profileState, inputHandle, resolvedUserId, context,
            posts, relationState, followRequestedIds, userStories, profileHighlights, postsState, postsPageIndex,
            isPostsLastPage, isPostsLoadingMore, profileEvents, profileEventsState, activeLive, postsApi, eventsApi,
            storiesApi, liveApi,
        )
    }

    // The resolved id wins over the loaded profile's id; before either is known the target is "",
    // which hides the actions button below.
    val targetUserId = resolvedUserId.value ?: profile.value?.id.orEmpty()
    val relation = relationState.value
    // A relation that is not loaded yet (null) counts as not blocked on both sides, so the tabs
    // show until the relation says otherwise.
    val isUserBlockedByViewer = relation?.isUserBlocked == true
    val isViewerBlockedByUser = relation?.isCurrentUserBlocked == true
    val isProfileBlocked = isUserBlockedByViewer || isViewerBlockedByUser
    val isFollowing = targetUserId in viewerFollowingIds.value
    val isFollowRequested = targetUserId in followRequestedIds.value
    val muted = TalraviaAdaptiveColors.secondaryText()
    val stroke = TalraviaAdaptiveColors.softDivider()
    val listState = rememberLazyListState()

    // Keying on isProfileBlocked and the handle restarts the collection, so the collector is
    // rebuilt with the current blocked flag. The flow emits a pair of the last visible item index
    // (-1 when none is laid out) and the total item count, and only when that pair changes.
    LaunchedEffect(listState, isProfileBlocked, inputHandle) {
        snapshotFlow {
            (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1) to listState.layoutInfo.totalItemsCount
        }.collect(
            PublicProfilePostsCollector(
                isProfileBlocked, selectedContentTab, isPostsLoadingMore, isPostsLastPage, posts, postsPageIndex,
                postsApi, inputHandle, userApi, resolvedUserId, postsState, context, profile,
            ),
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
            // Until the profile loads, the title shows the raw route handle.
            Text(
                text = profile.value?.username ?: inputHandle,
                modifier = Modifier.weight(1f),
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            // The menu appears only when the viewer id is known, the target is known, and the
            // target is not the viewer, compared against the trimmed viewer id.
            if (normalizedViewerId.isNotEmpty() && targetUserId.isNotEmpty() && targetUserId != normalizedViewerId) {
                IconButton(onClick = { showProfileActionsSheet.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "Действия с профилем")
                }
            }
        }
        // weight(1f) gives the list all height left under the top row; the items after the header
        // depend on the loaded states, so the total count the collector sees changes as content
        // arrives.
        LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().weight(1f)) {
            item {
                // The helper returns a function that is applied to this item scope. The story ring
                // is a fixed blue. storyToOpenId is the first story's id, or "" when there are no
                // stories. The display name uses a non-blank name, then the username, then the
                // handle.
                PublicProfileStubItemContent(
                    targetUserId = targetUserId,
                    openRelationsTab = openRelationsTab,
                    muted = muted,
                    profile = profile,
                    avatarUrl = profile.value?.avatarUrl.orEmpty(),
                    hasProfileStories = userStories.value.isNotEmpty(),
                    hasActiveLive = activeLive.value != null,
                    storyRingColor = Color(0xFF0A84FF),
                    onOpenLive = onOpenLiveViewer,
                    storyToOpenId = userStories.value.firstOrNull()?.id.orEmpty(),
                    onOpenStory = onOpenStoryViewer,
                    displayName = profile.value?.name?.takeIf { it.isNotBlank() } ?: profile.value?.username ?: inputHandle,
                    bioText = profile.value?.bio.orEmpty(),
                    activeLive = activeLive,
                )(this)
            }
            // The location opens the map, where the user's pin stands.
            profile.value?.location?.takeIf { it.isNotBlank() }?.let { location ->
                item {
                    Text(
                        text = location,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpenPinnedProfile?.invoke() }
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        color = muted,
                    )
                }
            }
            // profileState is a message string; empty means there is nothing to report, so no
            // status row is added.
            if (profileState.value.isNotEmpty()) {
                item { PublicProfileStatusItem(profileState) }
            }
            // The follow / message / unblock row is built as an object holding every state it may
            // change, and its Content() runs with that object as receiver.
            item {
                with(
                    PublicProfileStubScreenItemContent(
                        isUserBlockedByViewer = isUserBlockedByViewer,
                        normalizedViewerId = normalizedViewerId,
                        targetUserId = targetUserId,
                        coroutineScope = coroutineScope,
                        userApi = userApi,
                        context = context,
                        inputHandle = inputHandle,
                        viewerUserId = viewerUserId,
                        viewerFollowingIds = viewerFollowingIds,
                        followRequestedIds = followRequestedIds,
                        storiesApi = storiesApi,
                        postsApi = postsApi,
                        eventsApi = eventsApi,
                        isViewerBlockedByUser = isViewerBlockedByUser,
                        isFollowing = isFollowing,
                        isFollowRequested = isFollowRequested,
                        stroke = stroke,
                        isFollowInFlight = targetUserId in followInFlightIds.value,
                        followInFlightIds = followInFlightIds,
                        messageInFlight = messageInFlight,
                        profileActionAlertContent = profileActionAlertContent,
                        chatsApi = chatsApi,
                        onOpenPrivateChat = { chatId, peerUserId -> onOpenPrivateChat?.invoke(chatId, peerUserId) },
                        isProfileActionInFlight = isProfileActionInFlight,
                        relationState = relationState,
                        resolvedUserId = resolvedUserId,
                        profile = profile,
                        userStories = userStories,
                        profileHighlights = profileHighlights,
                        posts = posts,
                        postsState = postsState,
                        postsPageIndex = postsPageIndex,
                        isPostsLastPage = isPostsLastPage,
                        isPostsLoadingMore = isPostsLoadingMore,
                        profileEvents = profileEvents,
                        profileEventsState = profileEventsState,
                        followButtonLabel = when {
                            // Order sets the priority: following beats a pending request, which
                            // beats a closed profile. For example, a closed profile with a pending
                            // request shows "Запрос отправлен", not "Запросить".
                            isFollowing -> "Вы подписаны"
                            isFollowRequested -> "Запрос отправлен"
                            profile.value?.isClosed == true -> "Запросить"
                            else -> "Подписаться"
                        },
                    ),
                ) { Content() }
            }
            // A block in either direction replaces the highlights, tabs and content with a notice;
            // isUserBlockedByViewer tells the notice which side blocked.
            if (isProfileBlocked) {
                item { PublicProfileBlockedNoticeItem(isUserBlockedByViewer, muted) }
            } else {
                item { PublicProfileHighlightsStripItem(profileHighlights.value, onOpenStoryViewer, context)(this) }
                item { PublicProfileSegmentTabsItem(selectedContentTab)(this) }
                item { PublicProfileDividerItem(stroke, selectedContentTab)(this) }
                if (selectedContentTab.value == 0) {
                    if (postsState.value.isNotEmpty()) {
                        item { PublicProfileStatusItem(postsState) }
                    }
                    // Posts go into rows of three, one lazy item per row; the last row may be
                    // short. For example, 7 posts give rows of 3, 3 and 1.
                    val rows = posts.value.chunked(3)
                    items(rows.size) { index ->
                        PublicProfileItemContent(
                            this, index, rows, targetUserId, onOpenReel, { handle, _ -> onOpenUserProfileByUsername?.invoke(handle) },
                            posts, isPostsLastPage, postsPageIndex, openReelsOverlay, openPostsSheet,
                        )
                    }
                } else {
                    if (profileEventsState.value.isNotEmpty()) {
                        item { PublicProfileEventsItem(profileEventsState) }
                    }
                    // Events go into rows of two, so 5 events make 3 rows with one event in the
                    // last.
                    val eventRows = profileEvents.value.chunked(2)
                    items(eventRows.size) { rowIndex ->
                        ProfileEventsRowItem(eventRows) { event -> onOpenEventProfile?.invoke(event.id) }(this, rowIndex)
                    }
                }
            }
        }
    }

    // The sheet receives its own visibility flag and the same profile, relation, follow and
    // content states the screen shows, so changes it makes appear in the profile behind it.
    if (showProfileActionsSheet.value) {
        // The sheet is drawn over the profile in the same window, with a scrim that closes it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.3f))
                .clickable { showProfileActionsSheet.value = false },
            contentAlignment = Alignment.BottomCenter,
        ) {
            Column(modifier = Modifier.fillMaxWidth().background(TalraviaAdaptiveColors.surface()).padding(bottom = 16.dp)) {
                PublicProfileActionsSheetContent(
                    viewerUserId, context, coroutineScope, userApi, inputHandle, viewerFollowingIds, followRequestedIds,
                    storiesApi, postsApi, eventsApi, showProfileActionsSheet, isProfileActionInFlight, resolvedUserId,
                    profile, relationState, userStories, profileHighlights, posts, postsState, postsPageIndex,
                    isPostsLastPage, isPostsLoadingMore, profileEvents, profileEventsState,
                )(this)
            }
        }
    }
    // Opening a counter sets a relations tab; the trailing lambda clears it, which removes the
    // list.
    openRelationsTab.value?.let { tab ->
        ProfileRelationsList(tab, targetUserId, normalizedViewerId, userApi, { onOpenUserProfileByUsername?.invoke(it) }) {
            openRelationsTab.value = null
        }
    }
    // Any action that stores alert content shows this dialog; both dismissing and OK clear the
    // state, which closes it.
    profileActionAlertContent.value?.let { alert ->
        AlertDialog(
            onDismissRequest = { profileActionAlertContent.value = null },
            confirmButton = { TextButton(onClick = { profileActionAlertContent.value = null }) { Text("OK") } },
            title = { Text(alert.title) },
            text = { Text(alert.message) },
        )
    }
    // The posts sheet and reels overlay states are keyed by the handle, so they close on a new
    // profile; the reels overlay comes later and draws over the posts sheet.
    openPostsSheet.value?.let { sheet ->
        PostsListOverlayStubScreen(
            sheet, viewerUserId, endpoints, { openPostsSheet.value = null }, { onOpenUserProfileByUsername?.invoke(it) },
            { onOpenPostLikes?.invoke(it) }, { onOpenPostComments?.invoke(it) },
        )
    }
    openReelsOverlay.value?.let { overlay ->
        ProfileReelsOverlay(
            overlay, viewerUserId, endpoints, { openReelsOverlay.value = null }, { onOpenUserProfileByUsername?.invoke(it) },
            { onOpenPostLikes?.invoke(it) }, { onOpenPostComments?.invoke(it) }, { a, b -> onOpenPrivateChat?.invoke(a, b) },
        )
    }
}
