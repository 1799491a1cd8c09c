/*
 * Full-screen story viewer and the loading of the chats a story can be shared into.
 * StoryViewerScreen fetches the story, then drives one progress state. A photo fills it with a
 * timer, and a video fills it from the player's position. When the photo timer ends, the screen
 * closes through closeStoryOnce, and the same flag is handed to the player listener. Opening the
 * share sheet pauses both the timer and the video. The sheet's targets come from
 * loadStoryShareTargets, which builds keyed private and group entries from the viewer's chats.
 */
package ru.talravia.app

import android.view.TextureView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryDetails

/** How long a photo story stays on screen before the viewer closes. */
internal const val STORY_PHOTO_DURATION_MS = 5_000L

/** Step of the progress timer of photo stories and of the video position poll. */
private const val STORY_PROGRESS_TICK_MS = 50L

/** Sets the story progress, kept within 0..1. */
internal fun setStoryProgress(storyProgress: MutableFloatState, value: Float) {
    // Clamping keeps float drift from pushing the bar past full. For example, a hundred steps of
    // 0.01 can sum slightly above 1 and are held at 1.
    storyProgress.floatValue = value.coerceIn(0f, 1f)
}

/**
 * Closes the viewer once: the timer and the player's end can both ask for it, and only the first
 * request pops the screen.
 */
internal fun closeStoryOnce(onBack: () -> Unit, closeConsumed: MutableState<Boolean>) {
    // The flag is remembered per storyId, so a new story can close the screen again.
    if (closeConsumed.value) return
    closeConsumed.value = true
    onBack()
}

/**
 * Shows one story full screen: loads it, marks it viewed, runs the progress bar (a timer for a
 * photo, the player's position for a video) and closes at its end. The author's name opens the
 * profile; the viewer can like the story, and its author can delete it.
 */
@Composable
internal fun StoryViewerScreen(
    viewerUserId: String,
    storyId: String,
    httpBaseUrl: String,
    liveWsUrl: String,
    mediaBaseUrl: String,
    prod: Boolean,
    onBack: () -> Unit,
    onProfile: (String) -> Unit,
) {
    val context = LocalContext.current
    // The APIs are keyed on these endpoints, so they are rebuilt only when one of the three URLs
    // changes. Each is created with the debug flag set outside prod.
    val endpoints = remember(httpBaseUrl, liveWsUrl, mediaBaseUrl) {
        BackendEndpoints(httpBaseUrl, liveWsUrl, mediaBaseUrl)
    }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, !prod) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, !prod) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, !prod) }
    val coroutineScope = rememberCoroutineScope()
    // States keyed on storyId start fresh for each story. The viewer's profile and share targets
    // are keyed on viewerUserId, so they survive a change of story.
    var story by remember(storyId) { mutableStateOf<StoryDetails?>(null) }
    var author by remember(storyId) { mutableStateOf<PublicUserSummary?>(null) }
    var loadFailed by remember(storyId) { mutableStateOf(false) }
    var isLiked by remember(storyId) { mutableStateOf(false) }
    var likesCount by remember(storyId) { mutableIntStateOf(0) }
    var actionInFlight by remember(storyId) { mutableStateOf(false) }
    val storyProgress = remember(storyId) { mutableFloatStateOf(0f) }
    val closeConsumed = remember(storyId) { mutableStateOf(false) }
    val viewer = remember(viewerUserId) { mutableStateOf<PublicUserSummary?>(null) }
    val shareTargets = remember(viewerUserId) { mutableStateOf<List<StoryShareTarget>>(emptyList()) }
    val selectedShareKeys = remember(storyId) { mutableStateOf<Set<String>>(emptySet()) }
    val isSending = remember(storyId) { mutableStateOf(false) }
    val isShareSheetVisible = remember(storyId) { mutableStateOf(false) }
    val topStateMessage = remember(storyId) { mutableStateOf("") }

    // Restarts whenever the story or viewer changes. A failed load only sets loadFailed, and the
    // viewer's own profile is fetched either way.
    LaunchedEffect(storyId, viewerUserId) {
        storiesApi.getStory(storyId, viewerUserId)
            .onSuccess { loaded ->
                story = loaded
                isLiked = loaded.isLiked
                likesCount = loaded.likesCount
                // The result of markViewed is not checked. A blank viewer is neither marked nor
                // passed as the requester of the author lookup.
                if (viewerUserId.isNotBlank()) storiesApi.markViewed(loaded.id, viewerUserId)
                author = userApi.getUserById(loaded.authorId, viewerUserId.ifBlank { null }).getOrNull()
            }
            .onFailure { loadFailed = true }
        if (viewerUserId.isNotBlank()) viewer.value = userApi.getUserById(viewerUserId, viewerUserId).getOrNull()
    }

    val current = story
    // The type is compared case-insensitively. While the story is still loading, this is false.
    val isVideo = current?.type?.lowercase() == "video"
    // One player exists per story id. It is prepared at once and starts as soon as it is ready.
    val player = remember(current?.id, isVideo) {
        if (current != null && isVideo) {
            ExoPlayer.Builder(context).build().apply {
                setMediaItem(MediaItem.fromUri(current.mediaUrl))
                prepare()
                playWhenReady = true
            }
        } else {
            null
        }
    }
    // The effect is keyed on the player. When the player is replaced or the screen leaves
    // composition, the listener is removed and the player released. The listener gets the same
    // progress state, onBack and closeConsumed flag the timer uses.
    DisposableEffect(player) {
        val listener = player?.let { PlaybackEndListener(storyProgress, onBack, closeConsumed) }
        if (player != null && listener != null) player.addListener(listener)
        onDispose {
            if (listener != null) player?.removeListener(listener)
            player?.release()
        }
    }
    // A photo runs on the timer; a video follows the player's position until the player ends it.
    LaunchedEffect(current?.id, player) {
        // Nothing runs until the story has loaded. The effect restarts when its id or the player
        // changes.
        if (current == null) return@LaunchedEffect
        // A photo advances 50 / 5000 = 0.01 per tick, so it fills in about 100 ticks (5 s), plus
        // any time the share sheet is open.
        if (player == null) {
            while (storyProgress.floatValue < 1f) {
                delay(STORY_PROGRESS_TICK_MS)
                // The story waits while the share sheet is open.
                if (isShareSheetVisible.value) continue
                setStoryProgress(storyProgress, storyProgress.floatValue + STORY_PROGRESS_TICK_MS.toFloat() / STORY_PHOTO_DURATION_MS)
            }
            // This is reached only when progress reaches 1; cancelling the effect skips it.
            closeStoryOnce(onBack, closeConsumed)
        } else {
            // This loop never ends by itself; it stops only when the effect is cancelled. Closing
            // at the end of a video is left to the player listener.
            while (true) {
                delay(STORY_PROGRESS_TICK_MS)
                // The video waits while the share sheet is open.
                player.playWhenReady = !isShareSheetVisible.value
                // Until the player knows the media's length, the duration is not positive, and the
                // bar keeps its value. For example, 3000 ms of 12000 ms gives 0.25.
                val duration = player.duration
                if (duration > 0) setStoryProgress(storyProgress, player.currentPosition.toFloat() / duration)
            }
        }
    }

    // Children are drawn in order, so the photo or video sits under the top bar and the bottom
    // actions.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        if (current != null && !isVideo) {
            AsyncImage(
                model = current.mediaUrl,
                contentDescription = current.caption,
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
        }
        if (player != null) {
            // Keying on the player makes a new TextureView for a new player, because the factory
            // runs only once per key.
            key(player) {
                AndroidView(
                    factory = { viewContext -> TextureView(viewContext).also { player.setVideoTextureView(it) } },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
            LinearProgressIndicator(
                progress = { storyProgress.floatValue },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                // The name is empty until the author loads, and the click stays off meanwhile. The
                // username, not the id, is passed on.
                val authorUsername = author?.username.orEmpty()
                Text(
                    text = authorUsername,
                    color = Color.White,
                    modifier = Modifier.weight(1f).clickable(enabled = authorUsername.isNotBlank()) {
                        onProfile(authorUsername)
                    },
                )
                TextButton(onClick = onBack) { Text("Закрыть", color = Color.White) }
            }
            when {
                // A failed load takes priority over the loading text. Once loaded, a caption is
                // shown only when it is not blank.
                loadFailed -> Text("История недоступна", color = Color.White)
                current == null -> Text("Загрузка…", color = Color.White)
                else -> current.caption?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White) }
            }
            // Shows the message set during story sharing, if there is one.
            if (topStateMessage.value.isNotBlank()) Text(topStateMessage.value, color = Color.White)
        }
        if (current != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(12.dp),
            ) {
                // The like and delete actions share actionInFlight, so neither can start while the
                // other runs. Liking also needs a signed-in viewer.
                TextButton(
                    enabled = !actionInFlight && viewerUserId.isNotBlank(),
                    onClick = {
                        actionInFlight = true
                        coroutineScope.launch {
                            storiesApi.toggleStoryLike(current.id, viewerUserId)
                                .onSuccess { result ->
                                    isLiked = result.liked
                                    // On failure, the like state and count stay as they were, and
                                    // only a toast is shown.
                                    likesCount = result.likesCount.coerceAtLeast(0)
                                }
                                .onFailure { showToast(context, "Не удалось поставить лайк") }
                            // Cleared after either outcome, so the button is enabled again.
                            actionInFlight = false
                        }
                    },
                ) { Text(if (isLiked) "♥ $likesCount" else "♡ $likesCount", color = Color.White) }
                // The sheet opens at once, which pauses the story. Targets load afterwards, and
                // until then the list from any earlier load for this viewer is shown.
                TextButton(
                    enabled = viewerUserId.isNotBlank(),
                    onClick = {
                        selectedShareKeys.value = emptySet()
                        setShareSheetVisible(isShareSheetVisible, true)
                        coroutineScope.launch {
                            shareTargets.value = loadStoryShareTargets(chatsApi, userApi, viewerUserId.trim())
                        }
                    },
                ) { Text("Поделиться", color = Color.White) }
                Spacer(modifier = Modifier.weight(1f))
                // Only the author, compared by trimmed id, sees Delete.
                if (current.authorId == viewerUserId.trim()) {
                    TextButton(
                        enabled = !actionInFlight,
                        onClick = {
                            actionInFlight = true
                            coroutineScope.launch {
                                // A failed call counts as not deleted.
                                val deleted = storiesApi.deleteStory(current.id, viewerUserId).getOrDefault(false)
                                // Cleared before closing, so a failed delete can be retried.
                                actionInFlight = false
                                if (deleted) closeStoryOnce(onBack, closeConsumed) else showToast(context, "Не удалось удалить историю")
                            }
                        },
                    ) { Text("Удалить", color = Color.White) }
                }
            }
        }
    }
    // The sheet needs a loaded story, which is passed to the sender.
    if (current != null && isShareSheetVisible.value) {
        val targets = readShareTargets(shareTargets)
        // Send is enabled only while nothing is sending and at least one target is ticked.
        // isSending is set before the coroutine starts, so a second tap cannot start another send.
        // The sender is given every sheet state and runs in the launched coroutine's scope.
        AlertDialog(
            onDismissRequest = { setShareSheetVisible(isShareSheetVisible, false) },
            title = { Text("Отправить историю") },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    items(targets.size) { index -> StoryShareTargetItem(index, targets, selectedShareKeys) }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !isSending.value && readSelectedShareKeys(selectedShareKeys).isNotEmpty(),
                    onClick = {
                        setSending(isSending, true)
                        val sender = StoryShareSender(
                            shareTargets, selectedShareKeys, chatsApi, viewerUserId.trim(), current, viewer,
                            isSending, isShareSheetVisible, topStateMessage,
                        )
                        coroutineScope.launch { sender(this) }
                    },
                ) { Text("Отправить") }
            },
            dismissButton = { TextButton(onClick = { setShareSheetVisible(isShareSheetVisible, false) }) { Text("Отмена") } },
        )
    }
}

/** The viewer's private chats (titled with the peer's username) and groups, as story share targets. */
internal suspend fun loadStoryShareTargets(
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    viewerUserId: String,
): List<StoryShareTarget> {
    // Callers pass a trimmed id, so an empty id returns no targets and makes no network calls.
    if (viewerUserId.isEmpty()) return emptyList()
    // A failed call is read as an empty list, so a failure drops only that kind of chat from the
    // sheet.
    val privateChats = chatsApi.getPrivateChats(viewerUserId).getOrDefault(emptyList())
    // Peer profiles are fetched in one batch for the distinct peer ids, then indexed by id for
    // lookup.
    val peers = userApi.getUsersByIds(privateChats.map { it.peerUserId }.distinct(), viewerUserId)
        .getOrDefault(emptyList())
        .associateBy { it.id }
    val groups = chatsApi.getGroupChats(viewerUserId).getOrDefault(emptyList())
    // Private chats come first, then groups. The "private:" and "group:" prefixes keep a private
    // chat and a group with the same chatId apart in the selection set. A peer with no fetched
    // profile is titled by its id and has no avatar.
    return privateChats.map { chat ->
        val peer = peers[chat.peerUserId]
        StoryShareTarget(
            key = "private:${chat.chatId}",
            title = peer?.username ?: chat.peerUserId,
            avatarUrl = peer?.avatarUrl,
            type = StoryShareTargetType.PrivateChat,
            chatId = chat.chatId,
            peerUserId = chat.peerUserId,
            isVerified = peer?.isVerified == true,
            isAdmin = peer?.isAdmin == true,
        )
    } + groups.map { group ->
        StoryShareTarget(
            key = "group:${group.chatId}",
            title = group.name,
            avatarUrl = group.avatarUrl,
            type = StoryShareTargetType.GroupChat,
            chatId = group.chatId,
            groupUserIds = group.userIds,
        )
    }
}
