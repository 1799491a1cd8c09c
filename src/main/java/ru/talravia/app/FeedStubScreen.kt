/*
 * Builds the home feed screen: it creates the backend clients, seeds its state from the cached
 * feed snapshot for the user, and hands the same MutableState objects to helpers.
 * feedStubScreenObserver fills the follow, live and story state, and loadMoreFeedIfRequested loads
 * pages into the posts and per-post maps. FeedItemContent and the item builders read that state
 * when drawing. Nearly all state is remembered per currentUserId, so switching user starts it
 * afresh. FeedScreen is the navigation entry that turns the callbacks into route strings.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.first
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * The home feed: the top bar, the followed people's running lives, then the posts of [loadMoreFeed] (the cached snapshot shown first),
 * with the row of recommended users before the recommended posts and its "show all" sheet.
 * A page more is asked for when the list is scrolled to within three posts of its end.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FeedStubScreen(
    currentUserId: String,
    endpoints: BackendEndpoints,
    onOpenProfile: (String) -> Unit,
    onOpenCreate: (String) -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenStory: (String) -> Unit = {},
    onOpenLive: (String) -> Unit = {},
    onOpenOwnLive: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered per endpoints so the clients are not built again on every recomposition.
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, false) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    val liveApi = remember(endpoints) { BackendLiveApi(endpoints, false) }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, false) }
    // Read once per user; a null snapshot leaves the posts, the author maps and the user's own
    // name and avatar empty until the first load.
    val cached = remember(currentUserId) { AppUiCacheStore.readFeedSnapshot(context, currentUserId) }
    fun <T> state(value: T): MutableState<T> = mutableStateOf(value)
    val posts = remember(currentUserId) { state(cached?.posts.orEmpty()) }
    val authorHandles = remember(currentUserId) { state(cached?.authorHandles.orEmpty()) }
    val authorAvatars = remember(currentUserId) { state(cached?.authorAvatars.orEmpty()) }
    val currentUsername = remember(currentUserId) { state(cached?.currentUsername.orEmpty()) }
    val currentAvatarUrl = remember(currentUserId) { state(cached?.currentAvatarUrl.orEmpty()) }
    // The only load flag that starts as true; the others start false.
    val isRefreshing = remember(currentUserId) { state(true) }
    val isLoadingMore = remember(currentUserId) { state(false) }
    val isLastPage = remember(currentUserId) { state(false) }
    val usingTopFeedFallback = remember(currentUserId) { state(false) }
    val currentPage = remember(currentUserId) { state(0) }
    // Message text shown above the posts; an empty string leaves that item out.
    val feedState = remember(currentUserId) { state("") }
    val recommendedPostIds = remember(currentUserId) { state(emptySet<String>()) }
    val isShowingRecommendedPostsFeed = remember(currentUserId) { state(false) }
    val recommendedUsers = remember(currentUserId) { state(emptyList<PublicUserSummary>()) }
    val recommendedFollowRequestedIds = remember(currentUserId) { state(emptySet<String>()) }
    val showAllRecommendedUsersSheet = remember(currentUserId) { state(false) }
    val likeCounts = remember(currentUserId) { state(emptyMap<String, Int>()) }
    val commentCounts = remember(currentUserId) { state(emptyMap<String, Int>()) }
    val hydratedPostStateIds = remember(currentUserId) { state(emptySet<String>()) }
    val likeStates = remember(currentUserId) { state(emptyMap<String, Boolean>()) }
    val saveStates = remember(currentUserId) { state(emptyMap<String, Boolean>()) }
    val likeInFlightIds = remember(currentUserId) { state(emptySet<String>()) }
    val saveInFlightIds = remember(currentUserId) { state(emptySet<String>()) }
    val authorProfiles = remember(currentUserId) { state(emptyMap<String, PublicUserSummary>()) }
    val activeVideoPostId = remember(currentUserId) { state<String?>(null) }
    val viewerFollowingIds = remember(currentUserId) { state(emptySet<String>()) }
    val recommendedFollowInFlightIds = remember(currentUserId) { state(emptySet<String>()) }
    val followingLiveStreams = remember(currentUserId) { state(emptyList<LiveStream>()) }
    val followingLiveHosts = remember(currentUserId) { state(emptyMap<String, PublicUserSummary>()) }
    val currentUserActiveLive = remember(currentUserId) { state<LiveStream?>(null) }
    val currentUserStories = remember(currentUserId) { state(emptyList<StoryListItem>()) }
    // Runs once per user, and is cancelled when the user changes or the screen leaves composition.
    LaunchedEffect(currentUserId) {
        feedStubScreenObserver(
            userApi, liveApi, storiesApi, currentUserId, viewerFollowingIds, followingLiveStreams, followingLiveHosts,
            currentUserActiveLive, currentUserStories,
        )
    }
    val followingLivesItem = FeedFollowingLivesItem(onOpenProfile, onOpenLive, followingLiveStreams, followingLiveHosts)
    val listState = rememberLazyListState()
    // derivedStateOf makes readers react only when this boolean flips, not on every scroll frame.
    val nearEnd by remember {
        derivedStateOf {
            // With nothing laid out, both values are 0 and 0 >= -3 holds, so nearEnd starts true.
            // With 20 items, item 17 as the last one visible gives 17 >= 17, true, while item 16
            // gives false.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= listState.layoutInfo.totalItemsCount - 3
        }
    }
    val loadIfRequested: (Boolean) -> Unit = { shouldLoadMore ->
        loadMoreFeedIfRequested(
            shouldLoadMore, coroutineScope, isRefreshing, isLoadingMore, isLastPage, usingTopFeedFallback,
            posts, currentPage, postsApi, userApi, currentUserId, feedState, recommendedPostIds,
            isShowingRecommendedPostsFeed, recommendedUsers, recommendedFollowRequestedIds,
            showAllRecommendedUsersSheet, likeCounts, commentCounts, hydratedPostStateIds, likeStates,
            saveStates, authorProfiles, authorHandles, authorAvatars, context, currentUsername, currentAvatarUrl,
        )
    }
    // Restarts when nearEnd, the post count or the page changes; a restart cancels a wait still
    // pending from the previous run.
    LaunchedEffect(currentUserId, nearEnd, posts.value.size, currentPage.value) {
        // Suspends until no load-more is running, so a new request never starts on top of one in
        // flight.
        snapshotFlow { isLoadingMore.value }.first { !it }
        // Page 0 is requested whatever the scroll position, later pages only near the end;
        // loadMoreFeedIfRequested receives false as well and decides what it means.
        loadIfRequested(currentPage.value == 0 || nearEnd)
    }
    // The first video post on screen is the one that plays.
    LaunchedEffect(listState) {
        // Emits whenever the visible keys or the posts change; the result is null when no video
        // post is on screen.
        snapshotFlow {
            val visibleKeys = listState.layoutInfo.visibleItemsInfo.map { it.key }
            posts.value.firstOrNull { it.id in visibleKeys && it.isVideoPost() }?.id
        }.collect { postId -> activeVideoPostIdChanged(activeVideoPostId, postId) }
    }
    // Remembered on the two callbacks so the top bar item keeps its identity across
    // recompositions.
    val topBar = remember(onOpenCreate, onOpenNotifications) { FeedTopBarItem(onOpenCreate, onOpenNotifications) }
    val items: List<FeedPostPreview> = posts.value
    // The row shows at most 10 users, while the sheet lists all of recommendedUsers.
    val displayedRecommendedUsers = recommendedUsers.value.take(10)
    val recommendedUsersItem = FeedRecommendedUsersItem(
        displayedRecommendedUsers, true, onOpenProfile, currentUserId, coroutineScope, userApi, context,
        viewerFollowingIds, recommendedFollowRequestedIds, recommendedFollowInFlightIds, showAllRecommendedUsersSheet,
    )
    // The recommended users stand between the followed posts and the recommended ones.
    val recommendedRowIndex = items.indexOfFirst { it.id in recommendedPostIds.value }.takeIf { it >= 0 } ?: items.size
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        item(key = "feed_top_bar") { with(topBar) { invoke() } }
        // Opens the first unseen story, or the first story when all have been seen, and passes an
        // empty id when there are none.
        item(key = "feed_current_story") {
            val stories = currentUserStories.value
            with(FeedCurrentStoryItem(
                stories.isNotEmpty(), stories.any { !it.isSeen }, (stories.firstOrNull { !it.isSeen } ?: stories.firstOrNull())?.id.orEmpty(),
                onOpenCreate, onOpenOwnLive, onOpenStory, currentUsername, currentAvatarUrl, currentUserActiveLive,
            )) { invoke() }
        }
        // Like the message item, this is added only when there is something to show, so the keys
        // of the following items stay unique.
        if (followingLiveStreams.value.isNotEmpty()) {
            item(key = "feed_following_lives") { with(followingLivesItem) { invoke() } }
        }
        if (feedState.value.isNotEmpty()) {
            item(key = "feed_state") {
                Text(
                    text = feedState.value,
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    color = Color(0xFF8E8E93),
                )
            }
        }
        // Posts before recommendedRowIndex come first. With 8 posts whose first recommended one is
        // at index 5, posts 0 to 4 come here, then the users row, then posts 5 to 7. With no
        // recommended post the index is 8, and the row follows every post.
        items(count = recommendedRowIndex, key = { index -> items[index].id }) { index ->
            FeedItemContent(
                index, items, onOpenProfile, coroutineScope, postsApi, currentUserId, context,
                onOpenPostComments, endpoints.publicWebBaseUrl, onOpenPostLikes, authorHandles, likeCounts,
                commentCounts, authorAvatars, authorProfiles, recommendedPostIds, activeVideoPostId,
                likeStates, saveStates, likeInFlightIds, saveInFlightIds,
            )
        }
        if (displayedRecommendedUsers.isNotEmpty()) {
            item(key = "feed_recommended_users") { with(recommendedUsersItem) { invoke() } }
        }
        // The count is never negative because recommendedRowIndex is at most items.size; indexes
        // are shifted so keys and FeedItemContent see each post's real position.
        items(count = items.size - recommendedRowIndex, key = { index -> items[recommendedRowIndex + index].id }) { index ->
            FeedItemContent(
                recommendedRowIndex + index, items, onOpenProfile, coroutineScope, postsApi, currentUserId, context,
                onOpenPostComments, endpoints.publicWebBaseUrl, onOpenPostLikes, authorHandles, likeCounts,
                commentCounts, authorAvatars, authorProfiles, recommendedPostIds, activeVideoPostId,
                likeStates, saveStates, likeInFlightIds, saveInFlightIds,
            )
        }
    }
    // Dismissing the sheet clears the flag; the same flag is also handed to the users row item and
    // to each row in the sheet.
    if (showAllRecommendedUsersSheet.value) {
        ModalBottomSheet(onDismissRequest = { showAllRecommendedUsersSheet.value = false }) {
            val summaries = recommendedUsers.value
            LazyColumn {
                // Unlike the row's list of 10, the sheet iterates over every recommended user.
                items(count = summaries.size, key = { index -> summaries[index].id }) { index ->
                    FeedRecommendedUserItem(
                        summaries, index, onOpenProfile, currentUserId, coroutineScope, userApi, context,
                        viewerFollowingIds, recommendedFollowRequestedIds, recommendedFollowInFlightIds,
                        showAllRecommendedUsersSheet,
                    )
                }
            }
        }
    }
}

/**
 * The `feed/{userId}` route: the home feed alone, its callbacks turned into this graph's routes.
 */
@Composable
internal fun FeedScreen(navController: NavHostController) {
    // A missing userId argument becomes an empty string, which is then used as the current user id
    // and in every route below.
    val userId = currentRouteEntry().arguments?.getString("userId").orEmpty()
    // Each callback builds a route with the current userId first and the target id after it;
    // create passes its mode as a query parameter.
    FeedStubScreen(
        currentUserId = userId,
        endpoints = BackendEndpoints.active,
        onOpenProfile = { username -> navController.navigate("profile/$userId/$username") },
        onOpenCreate = { mode -> navController.navigate("create/$userId?mode=$mode") },
        onOpenNotifications = { navController.navigate("notifications/$userId") },
        onOpenPostLikes = { postId -> navController.navigate("post/$userId/likes/$postId") },
        onOpenPostComments = { postId -> navController.navigate("post/$userId/comments/$postId") },
        onOpenStory = { storyId -> navController.navigate("story/$userId/$storyId") },
        onOpenLive = { streamId -> navController.navigate("live/watch/$userId/$streamId") },
        onOpenOwnLive = { streamId -> navController.navigate("live/host/$userId/$streamId") },
    )
}
