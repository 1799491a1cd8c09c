/*
 * Shows a hashtag's feed as a header, a Top/Recent chip row and a lazy list holding a load item,
 * an optional status line and a posts grid, with a posts sheet or reels overlay drawn above it.
 * The composable entry point and the composer-taking wrapper both end in the same content. All
 * list state lives in mutable states keyed on the normalized hashtag and is shared by the load
 * effect, the paging effect, the grid and the chip handler. The first page comes from the load
 * item; later pages load when the list can no longer scroll forward.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/**
 * The hashtag feed, called the way [HashtagPostsRoute] calls it: with the composer and the change
 * flags of the caller, which run [HashtagPostsScreenContent].
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun HashtagPostsStubScreen(
    viewerUserId: String,
    hashtag: String,
    apiBaseUrl: String,
    liveWebSocketBaseUrl: String,
    publicWebBaseUrl: String,
    enableLogs: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenReel: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenPrivateChat: (String, String) -> Unit,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    // The content is run with the caller's composer and a changed value of 0, so the endpoints
    // object is built from the three base URLs on each run.
    val content: @Composable () -> Unit = {
        HashtagPostsScreenContent(
            viewerUserId, hashtag, BackendEndpoints(apiBaseUrl, liveWebSocketBaseUrl, publicWebBaseUrl), enableLogs,
            onBack, onOpenProfile, onOpenPostLikes, onOpenPostComments, onOpenReel, onOpenPrivateChat,
        )
    }
    (content as (Composer, Int) -> Unit).invoke(composer, 0)
}

/**
 * The posts of one hashtag, Top or Recent, as a grid whose tiles open the posts sheet or the reels
 * overlay; the first page comes from
 * [HashtagPostsLaunchedEffectContent], the next ones from [loadNextHashtagPage] when the list is
 * scrolled to its end. Switching the mode starts the list again.
 */
@Composable
internal fun HashtagPostsScreenContent(
    viewerUserId: String,
    hashtag: String,
    endpoints: BackendEndpoints,
    enableLogs: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenReel: (String) -> Unit,
    onOpenPrivateChat: (String, String) -> Unit,
) {
    // Example: " #Kotlin " becomes "#Kotlin", then "Kotlin", then "kotlin". The second trim also
    // handles "# Kotlin".
    val normalizedHashtag = remember(hashtag) { hashtag.trim().removePrefix("#").trim().lowercase() }
    // A new API client is built only when the endpoints change.
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, enableLogs) }
    // The states below are keyed on the normalized hashtag. A new tag resets them to Top and an
    // empty first page, while "#Kotlin" and "kotlin" share the same state.
    val mode = remember(normalizedHashtag) { mutableStateOf(HashtagFeedMode.Top) }
    val posts = remember(normalizedHashtag) { mutableStateOf(emptyList<FeedPostPreview>()) }
    val isLastPage = remember(normalizedHashtag) { mutableStateOf(false) }
    val isRefreshing = remember(normalizedHashtag) { mutableStateOf(false) }
    val isLoadingMore = remember(normalizedHashtag) { mutableStateOf(false) }
    val currentPage = remember(normalizedHashtag) { mutableStateOf(0) }
    val state = remember(normalizedHashtag) { mutableStateOf("") }
    // Also keyed on postsApi, so new endpoints rebuild the load item while the existing posts and
    // flags stay.
    val loadEffect = remember(normalizedHashtag, postsApi) {
        HashtagPostsLaunchedEffectContent(
            normalizedHashtag, mode, postsApi, posts, isLastPage, isRefreshing, isLoadingMore, currentPage, state,
        )
    }
    val openReelsOverlay = remember(normalizedHashtag) { mutableStateOf<ProfileReelsOverlayState?>(null) }
    val openPostsSheet = remember(normalizedHashtag) { mutableStateOf<OpenPostsSheetState?>(null) }
    // The grid reads the shared posts state and opens tiles by setting one of the two overlay
    // states above.
    val grid = remember(normalizedHashtag) { HashtagPostsItemContent(posts, onOpenReel, openReelsOverlay, openPostsSheet) }
    val listState = rememberLazyListState()
    // This is also true when a short list fits on screen, so paging keeps going until the screen
    // fills or loadNextHashtagPage's flags stop it.
    val nearEnd by remember {
        derivedStateOf {
            !listState.canScrollForward
        }
    }
    // The post count is a key, so after a page is appended while the end is still visible, the
    // effect runs again and asks for the next one.
    LaunchedEffect(nearEnd, posts.value.size, mode.value) {
        // An empty list is skipped, which leaves the first page of each hashtag or mode to the
        // load item.
        if (nearEnd && posts.value.isNotEmpty()) {
            loadNextHashtagPage(isRefreshing, isLoadingMore, isLastPage, currentPage, normalizedHashtag, postsApi, posts, state, mode)
        }
    }
    // The Box lets the sheet and overlay below be drawn on top of the column.
    Box(modifier = Modifier.fillMaxSize()) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "back") }
            Text(text = "#$normalizedHashtag", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            HashtagFeedMode.entries.forEach { entry ->
                FilterChip(
                    selected = mode.value == entry,
                    onClick = {
                        if (mode.value != entry) {
                            // The check above keeps a tap on the selected chip from discarding
                            // loaded posts. A real switch clears the page, flags and status so
                            // paging starts again from page 0.
                            mode.value = entry
                            posts.value = emptyList()
                            currentPage.value = 0
                            isLastPage.value = false
                            isLoadingMore.value = false
                            isRefreshing.value = false
                            state.value = ""
                        }
                    },
                    label = { Text(if (entry == HashtagFeedMode.Top) "Топ" else "Недавние") },
                )
            }
        }
        // The fixed item keys keep the load, status and grid items distinct when the status line
        // appears or disappears.
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            // The load item receives its lazy item scope.
            item(key = "hashtag_load") { loadEffect(this) }
            // The status line is shown only for a non-empty text, and a mode switch clears it.
            if (state.value.isNotEmpty()) {
                item(key = "hashtag_state") {
                    Text(text = state.value, modifier = Modifier.padding(24.dp), color = Color(0xFF8E8E93))
                }
            }
            item(key = "hashtag_grid") { grid() }
        }
    }
    openPostsSheet.value?.let { sheet ->
        PostsListOverlayStubScreen(
            remember(sheet) {
                // The wrapped callbacks feed deletions and edits made in the sheet back into the
                // grid's list. remember(sheet) keeps this copy until another sheet opens.
                sheet.copy(
                    onPostDeleted = { id -> posts.value = posts.value.filterNot { it.id == id } },
                    onPostUpdated = { post -> posts.value = posts.value.map { if (it.id == post.id) post else it } },
                )
            },
            viewerUserId, endpoints, { openPostsSheet.value = null }, onOpenProfile, onOpenPostLikes, onOpenPostComments,
        )
    }
    // It is drawn last, so it covers the list and any open sheet. Closing it sets the state to
    // null, which removes it.
    openReelsOverlay.value?.let { overlay ->
        ProfileReelsOverlay(
            overlay, viewerUserId, endpoints, { openReelsOverlay.value = null }, onOpenProfile, onOpenPostLikes,
            onOpenPostComments, onOpenPrivateChat,
        )
    }
    }
}
