/*
 * Holds the shared state of a vertical reels pager and fills and shows it. ReelsPagerStates is the
 * one set of state objects that the loaders and the pages share. appendReels merges a batch of
 * reels into that state and fetches the profiles of any new authors. ReelStubScreen resolves a
 * single reel, appends it, then sets the load state. ReelsPagerContent draws whatever the state
 * holds: it marks the settled reel as viewed, clears each status message after a delay and runs
 * the share dialog. The pager's page count is read from the reels list on each use, so pages
 * appear as loaders append.
 */
package ru.talravia.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * Per-reel and per-author states of a reels pager, kept by the screen that loads the reels so the
 * loaders and the pages share them.
 */
internal class ReelsPagerStates {
    /**
     * Reels in pager order; both screens build their pager with pageCount set to this list's size.
     */
    val reels = mutableStateOf<List<ReelFeedItem>>(emptyList())
    /**
     * Starts as "loading". The loaders set it to "ready", "empty" or "error", and the status line
     * in ReelsPagerContent reads it.
     */
    val reelState = mutableStateOf("loading")
    val loadedPostIds = mutableStateOf<List<String>>(emptyList())
    /**
     * Keyed by author user id, not reel id; appendReels fills it from each reel's
     * viewerFollowingAuthor flag.
     */
    val followStates = mutableStateOf<Map<String, Boolean>>(emptyMap())
    val followRequestedStates = mutableStateOf<Map<String, Boolean>>(emptyMap())
    /**
     * Keyed by reel id, like likeCounts.
     */
    val likeStates = mutableStateOf<Map<String, Boolean>>(emptyMap())
    val likeCounts = mutableStateOf<Map<String, Int>>(emptyMap())
    val saveStates = mutableStateOf<Map<String, Boolean>>(emptyMap())
    /**
     * Keyed by author user id. An author with no entry is fetched again by the next appendReels
     * that brings one of their reels.
     */
    val authorProfiles = mutableStateOf<Map<String, PublicUserSummary>>(emptyMap())
    val authorHandles = mutableStateOf<Map<String, String>>(emptyMap())
    /**
     * Holds only authors whose avatar URL is non-blank.
     */
    val authorAvatars = mutableStateOf<Map<String, String>>(emptyMap())
    /**
     * A one-line status message, where blank means nothing to show; ReelsPagerContent blanks it
     * 2.5 s after it is set.
     */
    val actionState = mutableStateOf("")
}

/**
 * Adds [newReels] to [reels] (reels already shown, by id, are skipped), takes their viewer flags
 * into the like and follow maps and loads the profiles of authors not known yet.
 */
internal suspend fun appendReels(
    newReels: List<ReelFeedItem>,
    userId: String,
    userApi: BackendUserApi,
    reels: MutableState<List<ReelFeedItem>>,
    followStates: MutableState<Map<String, Boolean>>,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
) {
    // These are the ids already in the pager. Both incoming reels and profile lookups are checked
    // against them.
    val knownIds = reels.value.map { it.id }.toSet()
    // distinctBy also drops repeats inside the batch itself. For example, shown [a] and newReels
    // [a, b, b] give added = [b].
    val added = newReels.filter { it.id !in knownIds }.distinctBy { it.id }
    // When nothing is new, no state is written and no profile request is made.
    if (added.isEmpty()) return
    reels.value = reels.value + added
    likeStates.value = likeStates.value + added.associate { it.id to it.viewerLiked }
    // A negative count from the server is stored as 0.
    likeCounts.value = likeCounts.value + added.associate { it.id to it.likesCount.coerceAtLeast(0) }
    // The existing map is on the right of +, so its entries win on equal keys. A follow state
    // already held for an author is therefore not overwritten by the flag on a later reel. Within
    // one batch, the last reel of an author sets that author's flag.
    followStates.value = added.associate { it.userId to it.viewerFollowingAuthor } + followStates.value
    // Blank author ids and authors that already have a profile are skipped. distinct asks for each
    // author once even if several new reels share them.
    val missingAuthors = added.map { it.userId }.filter { it.isNotBlank() && it !in authorProfiles.value }.distinct()
    if (missingAuthors.isEmpty()) return
    // A blank viewer id is sent as null. If the request fails, the result is an empty list: the
    // reels stay appended without profiles, and those authors stay missing for a later call.
    val profiles = userApi.getUsersByIds(missingAuthors, userId.trim().ifEmpty { null }).getOrDefault(emptyList())
    authorProfiles.value = authorProfiles.value + profiles.associateBy { it.id }
    authorHandles.value = authorHandles.value + profiles.associate { it.id to it.username }
    authorAvatars.value = authorAvatars.value + profiles.mapNotNull { p -> p.avatarUrl?.takeIf { it.isNotBlank() }?.let { p.id to it } }
}

/**
 * The `reel/{reelId}` screen: resolves the reel (a reel id, or a post id the server turns into its
 * reel) and shows it full screen with all its actions.
 */
@Composable
internal fun ReelStubScreen(
    userId: String,
    reelId: String,
    httpBaseUrl: String,
    liveWsUrl: String,
    mediaBaseUrl: String,
    prod: Boolean,
    onBack: () -> Unit,
    onProfile: (String) -> Unit,
    onLikes: (String) -> Unit,
    onComments: (String) -> Unit,
    onChat: (String, String) -> Unit,
) {
    // Built again only when one of the three URLs changes; the API clients below are keyed on this
    // object.
    val endpoints = remember(httpBaseUrl, liveWsUrl, mediaBaseUrl) {
        BackendEndpoints(httpBaseUrl, liveWsUrl, mediaBaseUrl)
    }
    val reelsApi = remember(endpoints) { BackendReelsApi(endpoints, !prod) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, !prod) }
    // Keyed on reelId, so opening another reel starts from empty state in "loading".
    val states = remember(reelId) { ReelsPagerStates() }
    // Restarts, cancelling any earlier run, when reelId or userId changes.
    LaunchedEffect(reelId, userId) {
        // resolveReelItem writes its result into slot 0 of this one-element list. If slot 0 is
        // still null afterwards, no reel was resolved.
        val resolved = mutableListOf<ReelFeedItem?>(null)
        resolveReelItem(reelsApi, reelId, userId, resolved, 0)
        val reel = resolved[0]
        // No reel leaves states.reels empty, so the pager has zero pages and the status line shows
        // the error text.
        if (reel == null) {
            states.reelState.value = "error"
            return@LaunchedEffect
        }
        // The single reel goes through the same merge as a feed page, so its like count, like and
        // follow flags and author profile are filled the same way.
        appendReels(
            listOf(reel), userId, userApi, states.reels, states.followStates, states.likeStates,
            states.likeCounts, states.authorProfiles, states.authorHandles, states.authorAvatars,
        )
        // appendReels has already put the reel in the list, so the loading text, which needs an
        // empty list, is already hidden before this line runs.
        states.reelState.value = "ready"
    }
    // The pageCount lambda reads states.reels, so the page count follows the list as it changes.
    ReelsPagerContent(
        userId = userId,
        endpoints = endpoints,
        prod = prod,
        states = states,
        pagerState = rememberPagerState(pageCount = { states.reels.value.size }),
        onBack = onBack,
        onOpenProfile = onProfile,
        onOpenPostLikes = onLikes,
        onOpenPostComments = onComments,
        onOpenPrivateChat = onChat,
    )
}

/**
 * A vertical pager of [ProfileReelsPage]s over [states], with the share dialog, the status line
 * and the "viewed" mark of the reel on screen.
 */
@Composable
internal fun ReelsPagerContent(
    userId: String,
    endpoints: BackendEndpoints,
    prod: Boolean,
    states: ReelsPagerStates,
    pagerState: PagerState,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenPrivateChat: (String, String) -> Unit,
    onPostDeleted: (String) -> Unit = {},
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // These clients are separate from the ones ReelStubScreen builds, though they are keyed on the
    // same endpoints.
    val reelsApi = remember(endpoints) { BackendReelsApi(endpoints, !prod) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, !prod) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, !prod) }
    val postsApi = remember(endpoints) { BackendPostsApi(endpoints, !prod) }
    // The in-flight sets and share-dialog states are held above the pager. Every page therefore
    // sees the same values, and the values outlive a page leaving composition.
    val followInFlightIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val likeInFlightIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val saveInFlightIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val messageInFlightIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val menuInFlightIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val shareSourceReelId = remember { mutableStateOf<String?>(null) }
    val shareQuery = remember { mutableStateOf("") }
    val showShareTargetDialog = remember { mutableStateOf(false) }
    val isShareTargetsLoading = remember { mutableStateOf(false) }
    val isShareSending = remember { mutableStateOf(false) }
    val shareTargets = remember { mutableStateOf<List<ForwardTargetOption>>(emptyList()) }
    val commentsSheetPostId = remember { mutableStateOf("") }
    // settledPage changes only once a swipe comes to rest, so reels that are only scrolled past
    // are not marked as viewed.
    val activeReelIndex = remember(pagerState) { derivedStateOf { pagerState.settledPage } }

    // Comments of the source post open on their own screen.
    LaunchedEffect(commentsSheetPostId.value) {
        // Blanking the id before navigating lets a later request for the same post restart this
        // effect. Setting the same non-blank value again would not restart it.
        val postId = commentsSheetPostId.value
        if (postId.isNotBlank()) {
            commentsSheetPostId.value = ""
            onOpenPostComments(postId)
        }
    }
    // The list size is also a key because the settled index can point past the list at first. For
    // example, with index 0 and an empty list, the effect returns early; once one reel arrives,
    // the size change reruns it and reel 0 is marked.
    LaunchedEffect(activeReelIndex.value, states.reels.value.size) {
        val reel = states.reels.value.getOrNull(activeReelIndex.value) ?: return@LaunchedEffect
        // This runs only for a signed-in viewer, and the call's result is not used.
        if (userId.isNotBlank()) reelsApi.markViewed(reel.id, userId.trim())
    }
    // Each new message restarts the effect, which cancels the running delay, so every message gets
    // its full 2.5 s. Setting the same text again does not restart it.
    LaunchedEffect(states.actionState.value) {
        if (states.actionState.value.isNotBlank()) {
            delay(2_500)
            states.actionState.value = ""
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        VerticalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            ProfileReelsPage(
                page = page,
                userId = userId,
                followInFlightIdsState = followInFlightIds,
                coroutineScope = coroutineScope,
                followStatesState = states.followStates,
                userApi = userApi,
                followRequestedStatesState = states.followRequestedStates,
                context = context,
                actionState = states.actionState,
                likeInFlightIdsState = likeInFlightIds,
                reelsApi = reelsApi,
                likeStatesState = states.likeStates,
                likeCountsState = states.likeCounts,
                saveInFlightIdsState = saveInFlightIds,
                saveStatesState = states.saveStates,
                messageInFlightIdsState = messageInFlightIds,
                chatsApi = chatsApi,
                onOpenPrivateChat = onOpenPrivateChat,
                shareSourceReelId = shareSourceReelId,
                shareQuery = shareQuery,
                showShareTargetDialog = showShareTargetDialog,
                isShareTargetsLoading = isShareTargetsLoading,
                shareTargets = shareTargets,
                publicWebBaseUrl = endpoints.publicWebBaseUrl,
                menuInFlightIdsState = menuInFlightIds,
                reelsState = states.reels,
                pagerState = pagerState,
                postsApi = postsApi,
                loadedPostIds = states.loadedPostIds,
                onPostDeleted = onPostDeleted,
                onBack = onBack,
                onOpenProfile = onOpenProfile,
                onOpenPostLikes = onOpenPostLikes,
                commentsSheetPostIdState = commentsSheetPostId,
                authorHandlesState = states.authorHandles,
                authorAvatarsState = states.authorAvatars,
                authorProfilesState = states.authorProfiles,
                activeReelIndexState = activeReelIndex,
            )
        }
        // At most one status line shows. The loading text needs both "loading" and no reels;
        // "empty" is set only by the feed loader.
        Column(modifier = Modifier.align(Alignment.TopCenter).padding(12.dp)) {
            when {
                states.reelState.value == "loading" && states.reels.value.isEmpty() -> Text("Загрузка…", color = Color.White)
                states.reelState.value == "error" -> Text("Рилс недоступен", color = Color.White)
                states.reelState.value == "empty" -> Text("Пока нет рилсов", color = Color.White)
            }
            if (states.actionState.value.isNotBlank()) Text(states.actionState.value, color = Color.White)
        }
    }

    // The dialog is drawn outside the Box, on top of the pager, while the flag is true.
    if (showShareTargetDialog.value) {
        // Trimmed once per composition. An empty query lists every target; otherwise titles are
        // matched ignoring case.
        val query = shareQuery.value.trim()
        AlertDialog(
            onDismissRequest = { showShareTargetDialog.value = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showShareTargetDialog.value = false }) { Text("Закрыть") } },
            title = { Text("Отправить рилс") },
            text = {
                Column {
                    OutlinedTextField(
                        value = shareQuery.value,
                        onValueChange = { shareQuery.value = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    if (isShareTargetsLoading.value) Text("Загрузка…")
                    LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        // target.key is the item key, and LazyColumn requires keys to be unique
                        // within the list.
                        items(shareTargets.value.filter { query.isEmpty() || it.title.contains(query, ignoreCase = true) }, key = { it.key }) { target ->
                            Text(
                                text = target.title,
                                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp).clickable(enabled = !isShareSending.value) {
                                    // The reel is looked up by id in the current list. If it is
                                    // not there, the tap does nothing and isShareSending stays
                                    // false.
                                    val sourceReel = states.reels.value.firstOrNull { it.id == shareSourceReelId.value } ?: return@clickable
                                    // The flag is set before the launch so that a second tap is
                                    // already disabled.
                                    isShareSending.value = true
                                    // The send runs in the screen's scope, not the dialog's, and
                                    // it receives the dialog, source, query and sending states to
                                    // update.
                                    coroutineScope.launch {
                                        profileReelsSendToTarget(
                                            chatsApi, reelsApi, userId, sourceReel, target, context,
                                            showShareTargetDialog, shareSourceReelId, shareQuery, isShareSending,
                                        )
                                    }
                                },
                            )
                        }
                    }
                }
            },
        )
    }
}
