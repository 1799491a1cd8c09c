/*
 * Shows a two-person chat thread and its input bar, and covers sending text, media, documents,
 * location, voice notes and video circles. A cached snapshot fills the thread at first. A loop
 * then polls every few seconds, merges the newest page with what is already held, fetches the
 * peer's read count and typing flag, and writes the snapshot back. Scrolling to the top pulls
 * older pages and puts them in front. Most state lives in remembered MutableState holders. These
 * are handed to top-level send and delete helpers, which change the message list, isSending and
 * the status text in place.
 */
package ru.talravia.app

import android.Manifest
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.ui.theme.TalraviaThemeRuntime
import android.view.TextureView
import android.media.MediaRecorder
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import java.io.File
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.media3.exoplayer.ExoPlayer
import java.text.SimpleDateFormat
import java.util.Locale
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryDetails

/** How often an open thread asks for new messages, the read state and the peer's typing. */
private const val PRIVATE_CHAT_POLL_MS = 3_000L

/**
 * The private chat between [currentUserId] and [peerUserId]: the thread (newest at the bottom,
 * older pages loaded on reaching the top), read marks, the peer's typing indicator, and the input
 * bar that sends, edits or replies. The thread is marked read while it is open, and the outgoing
 * typing state is cleared on leaving.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PrivateChatStubScreen(
    currentUserId: String,
    chatId: String,
    peerUserId: String,
    apiBaseUrl: String,
    wsUrl: String,
    publicSiteUrl: String,
    debugToolsEnabled: Boolean,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenGroupChat: (String) -> Unit,
    onOpenReel: (String) -> Unit,
    onOpenStory: (String) -> Unit,
    onOpenComments: (String) -> Unit,
    onOpenMap: () -> Unit,
) {
    // Used for the cache store, permission checks, file paths and the bubble click handlers, so
    // every helper below works against the same Activity context.
    val context = LocalContext.current
    // Read once for the screen's lifetime, so a change of chat appearance made elsewhere shows
    // only after the screen is composed again.
    val chatAppearance = remember { AppSessionStore.resolveChatAppearance(context) }
    val coroutineScope = rememberCoroutineScope()
    // Copies the active endpoints with this screen's base URL. Because the API objects below are
    // keyed on this value, they are rebuilt only when apiBaseUrl changes.
    val endpoints = remember(apiBaseUrl) { BackendEndpoints.active.copy(apiBaseUrl = apiBaseUrl) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, debugToolsEnabled) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, debugToolsEnabled) }
    val listState = rememberLazyListState()
    val composeText = remember { mutableStateOf("") }
    val actionAlertContent = remember { mutableStateOf<TalraviaActionAlertContent?>(null) }
    val editingMessageId = remember { mutableStateOf<String?>(null) }
    val editingReplyPayload = remember { mutableStateOf<ParsedReplyPayload?>(null) }
    // Read once on first composition. The thread, handles and avatars start from this snapshot, so
    // the screen has content before the network answers; the first poll replaces the messages.
    val cached = remember { AppUiCacheStore.readPrivateChatThreadSnapshot(context, currentUserId, chatId, peerUserId) }
    val messages = remember { mutableStateOf(cached?.messages.orEmpty()) }
    // Stays false until the first page arrives, so the load-older effect cannot fire against
    // cached messages.
    val canLoadOlder = remember { mutableStateOf(false) }
    val lastOlderAnchor = remember { mutableStateOf<String?>(null) }
    // A non-blank value is shown centred over the thread; the poll sets it to an empty string once
    // a page arrives.
    val chatState = remember { mutableStateOf("Загрузка...") }
    val peerHandle = remember { mutableStateOf(cached?.peerHandle.orEmpty()) }
    val peerAvatarUrl = remember { mutableStateOf(cached?.peerAvatarUrl) }
    val currentAvatarUrl = remember { mutableStateOf(cached?.currentAvatarUrl) }
    val currentUsername = remember { mutableStateOf(cached?.currentUsername.orEmpty()) }
    val pendingReply = remember { mutableStateOf<ComposerReplyDraft?>(null) }
    val isSending = remember { mutableStateOf(false) }
    val isLoadingOlder = remember { mutableStateOf(false) }
    // How many of my latest messages the peer has not read. The list uses it to choose one or two
    // check marks.
    val peerUnreadCount = remember { mutableStateOf(0) }
    val peerTyping = remember { mutableStateOf(false) }
    // Holds the typing state last sent to the server and the time of its last heartbeat. Both are
    // handed to updateOutgoingTypingSignal, which decides from them whether a new signal is due.
    val lastSentTypingState = remember { mutableStateOf(false) }
    val lastSentTypingHeartbeatAtMs = remember { mutableStateOf(0L) }
    val actionMenuMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val forwardSourceMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val showForwardTargetDialog = remember { mutableStateOf(false) }
    val forwardQuery = remember { mutableStateOf("") }
    val isForwardTargetsLoading = remember { mutableStateOf(false) }
    val forwardTargets = remember { mutableStateOf<List<ForwardTargetOption>>(emptyList()) }
    val isForwardSending = remember { mutableStateOf(false) }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, debugToolsEnabled) }
    val imageViewerMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val videoViewerMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val isMediaSaving = remember { mutableStateOf(false) }
    // Remembered so the formatter is not rebuilt for each bubble. It uses the device locale and a
    // 24-hour hour-minute pattern.
    val bubbleTimeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Wrapped once per callback so that bubbles receive stable handler objects. The keys list the
    // inputs whose change requires a new handler.
    val onMentionTap = remember(onOpenProfile) { PrivateChatMentionClick(onOpenProfile) }
    val onOpenPost = remember(context, onOpenComments) { PrivateChatPostClick(context, onOpenComments) }
    val onOpenMessageStory = remember(context, onOpenStory) { PrivateChatStoryClick(context, onOpenStory) }
    val onOpenEvent = remember(context, onOpenMap) { PrivateChatEventClick(context, onOpenMap) }
    // chatState is not among the keys, but it is the same remembered holder on every composition,
    // so the captured reference stays valid.
    val onForwardedSourceClick = remember(coroutineScope, chatId, onOpenGroupChat, userApi, currentUserId, onOpenProfile) {
        PrivateChatForwardedSourceClick(coroutineScope, chatId, onOpenGroupChat, userApi, currentUserId, onOpenProfile, chatState)
    }
    // Not remembered, so a new handler is built on each recomposition. It shares the forward
    // dialog's state holders with the dialog drawn further down.
    val onForwardMessage = PrivateChatForwardClick(
        coroutineScope, forwardSourceMessage, showForwardTargetDialog, forwardQuery, chatsApi, currentUserId, userApi,
        isForwardTargetsLoading, forwardTargets, chatState, chatId,
    )
    // Writes the current thread and profile fields to the UI cache under the user, chat and peer
    // ids. It is called after a profile fetch and after each successful poll, so the cached
    // snapshot follows what is on screen.
    fun persistThread() = AppUiCacheStore.persistPrivateChatThreadSnapshot(
        context, currentUserId, chatId, peerUserId, peerHandle.value, peerAvatarUrl.value, currentAvatarUrl.value,
        currentUsername.value, messages.value,
    )

    // Runs again only when either user id changes. Blank ids are dropped, and distinct() keeps one
    // request entry when both ids are the same.
    LaunchedEffect(currentUserId, peerUserId) {
        // One request fetches both profiles. Each user is then picked out by id, and a missing
        // user leaves that side's fields untouched.
        userApi.getUsersByIds(listOf(currentUserId, peerUserId).filter { it.isNotBlank() }.distinct(), currentUserId)
            .onSuccess { users ->
                users.firstOrNull { it.id == peerUserId }?.let {
                    peerHandle.value = it.username
                    peerAvatarUrl.value = it.avatarUrl
                }
                users.firstOrNull { it.id == currentUserId }?.let {
                    currentUsername.value = it.username
                    currentAvatarUrl.value = it.avatarUrl
                }
                // Persists even if neither user was found, so the cache keeps whatever the fields
                // hold at that point.
                persistThread()
            }
    }
    // The first page, then a poll for newer messages, the peer's read mark and typing.
    LaunchedEffect(chatId, currentUserId) {
        // Marks the first pass of the loop. It decides whether cached messages are discarded,
        // whether the paging flags are set and whether the scroll animates. It is cleared after
        // the first pass whether or not that pass succeeded.
        var first = true
        // Runs until the effect is cancelled, which happens when the screen leaves or chatId or
        // currentUserId change. delay is the suspension point that observes the cancellation.
        while (true) {
            // Fetches the newest page only, so anything older than that page survives through the
            // older list built below.
            chatsApi.getPrivateMessages(chatId, currentUserId).onSuccess { latest ->
                // The first page takes the place of the cached thread.
                if (first) messages.value = emptyList()
                // Indexes the messages already held by id, so each message in the new page can be
                // compared with the copy held before.
                val known = messages.value.associateBy { it.id }
                // Keeps the held messages that are not in the new page and are not newer than its
                // first item. Example: held a(t1), b(t2), c(t3) and page b, c, d(t4). The page
                // starts at t2, so only a is kept, giving a, b, c, d. A held message newer than t2
                // but absent from the page is dropped.
                val older = messages.value.filter { old -> latest.none { it.id == old.id } && old.createdAtMs <= (latest.firstOrNull()?.createdAtMs ?: Long.MAX_VALUE) }
                // Counts as a change if any page item is new or differs from its held copy, or if
                // the merged size differs from the held size. The size check catches messages that
                // vanished from the page.
                val changed = latest.any { known[it.id] != it } || latest.size + older.size != messages.value.size
                // The list is replaced only on a change, so unchanged polls do not trigger
                // recomposition of the thread.
                if (changed) messages.value = older + latest
                if (first) {
                    // A page of 40 or more is treated as full, which enables loading older pages;
                    // a shorter first page means the start of the thread is already held.
                    canLoadOlder.value = latest.size >= 40
                    lastOlderAnchor.value = latest.firstOrNull()?.id
                }
                chatState.value = ""
                // Read is marked and the thread scrolled only when something changed and the page
                // has items. The first scroll jumps straight to the end, and later ones animate.
                if (changed && latest.isNotEmpty()) {
                    chatsApi.markChatRead(chatId, currentUserId)
                    scrollPrivateChatToBottom(listState, messages, animated = !first)
                }
                persistThread()
            }.onFailure {
                // Only a failed first load shows the empty text. A later failure keeps the thread
                // and status as they were, and the next pass retries.
                if (first) chatState.value = "Сообщений пока нет"
            }
            // The peer's unread count is the number of my newest messages it has not read yet.
            chatsApi.getChatReadState(chatId, peerUserId, currentUserId).onSuccess { readState ->
                peerUnreadCount.value = readState.unreadCount
            }
            // The typing map is keyed by user id; a missing entry for the peer counts as not
            // typing.
            chatsApi.getTypingState(chatId).onSuccess { typing ->
                peerTyping.value = typing[peerUserId]?.isTyping == true
            }
            first = false
            // Waits the poll interval between passes. A slow request therefore stretches the gap
            // between fetches rather than overlapping them.
            delay(PRIVATE_CHAT_POLL_MS)
        }
    }
    // Older pages load when the top of the thread comes into view.
    LaunchedEffect(listState.firstVisibleItemIndex, canLoadOlder.value) {
        // Does nothing unless the top item is visible, more pages may exist and no load is
        // running. The isLoadingOlder check stops overlapping requests when the effect restarts
        // mid-load.
        if (listState.firstVisibleItemIndex != 0 || !canLoadOlder.value || isLoadingOlder.value) return@LaunchedEffect
        // The oldest held message is the paging cursor; its time and id are sent as the "before"
        // bounds.
        val oldest = messages.value.firstOrNull() ?: return@LaunchedEffect
        isLoadingOlder.value = true
        try {
            chatsApi.getPrivateMessages(chatId, currentUserId, beforeCreated = oldest.createdAtMs, beforeMessageId = oldest.id)
                .onSuccess { page ->
                    messages.value = page.filter { p -> messages.value.none { it.id == p.id } } + messages.value
                    // As with the first page, fewer than 40 items ends paging.
                    canLoadOlder.value = page.size >= 40
                    // An empty page keeps the previous anchor instead of clearing it.
                    lastOlderAnchor.value = page.firstOrNull()?.id ?: lastOlderAnchor.value
                }
        } finally {
            // Runs on success, failure and cancellation alike, so an interrupted load cannot leave
            // paging blocked.
            isLoadingOlder.value = false
        }
    }
    // Keyed like the poll, so leaving the chat or switching ids clears the outgoing typing flag
    // for the old thread.
    DisposableEffect(chatId, currentUserId) {
        onDispose {
            // A fresh IO scope is used because the composition's coroutine scope is already
            // cancelled when onDispose runs; a request launched there would not go out.
            updateOutgoingTypingSignal(CoroutineScope(Dispatchers.IO), lastSentTypingState, lastSentTypingHeartbeatAtMs, chatsApi, chatId, currentUserId, typing = false, force = true)
        }
    }
    // Back leaves the screen. The viewers below register their own handlers later, and those take
    // precedence while a viewer is open.
    BackHandler(onBack = onBack)
    val showAttachMenu = remember { mutableStateOf(false) }
    // A null uri means the picker was closed without a choice, and nothing is sent.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // isSending is raised before launching so that the attach and send buttons disable at
        // once. The holder is passed to the helper, which can then lower it.
        isSending.value = true
        coroutineScope.launch {
            sendPickedMedia(
                context, uri, chatState, chatsApi, chatId, currentUserId, peerUserId, userApi, actionAlertContent,
                currentUsername, messages, canLoadOlder, lastOlderAnchor, peerHandle, peerAvatarUrl, currentAvatarUrl,
                listState, isSending,
            )
        }
    }
    // Accepts any MIME type (see the attach menu). The chosen document goes through the same list,
    // scroll and sending flow as media.
    val documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isSending.value = true
        coroutineScope.launch {
            sendDocumentFromPicker(
                uri, context, chatsApi, chatId, currentUserId, peerUserId, userApi, actionAlertContent, chatState,
                currentUsername, messages, canLoadOlder, lastOlderAnchor, peerHandle, peerAvatarUrl, currentAvatarUrl,
                listState, isSending,
            )
        }
    }
    // Shared by the attach menu, when the permission is already granted, and by the permission
    // callback after a grant.
    val sendLocation: () -> Unit = {
        isSending.value = true
        coroutineScope.launch {
            sendLocationAndScrollToBottom(
                context, chatsApi, chatId, currentUserId, peerUserId, userApi, actionAlertContent, chatState,
                currentUsername, messages, canLoadOlder, lastOlderAnchor, peerHandle, peerAvatarUrl, currentAvatarUrl,
                listState, isSending,
            )
        }
    }
    // A grant sends the location at once. A denial only writes the status text, unlike the mic and
    // camera, which open a dialog.
    val locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) sendLocation() else chatState.value = "Нет доступа к геопозиции"
    }

    // The live recorder and its output file. Both are set only after start() succeeds and are
    // cleared in stopVoiceRecording.
    val activeVoiceRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val activeVoiceFile = remember { mutableStateOf<File?>(null) }
    val isVoiceRecording = remember { mutableStateOf(false) }
    // Locked recording swaps the hold-to-talk hint for explicit cancel and send buttons and hides
    // the mic button.
    val isVoiceRecordingLocked = remember { mutableStateOf(false) }
    val isVoiceRecordingPaused = remember { mutableStateOf(false) }
    val voiceRecordingStartedAtMs = remember { mutableStateOf<Long?>(null) }
    val voiceRecordingAccumulatedMs = remember { mutableStateOf(0L) }
    val voiceRecordingDurationSec = remember { mutableStateOf(0L) }
    val pendingMicStartAfterPermission = remember { mutableStateOf(false) }
    val pendingLocationSendAfterPermission = remember { mutableStateOf(false) }
    val showVideoCircleCameraStage = remember { mutableStateOf(false) }
    val videoCircleDragDelta = remember { mutableStateOf(Offset.Zero) }
    val deniedPermissionDialog = remember { mutableStateOf<String?>(null) }
    // Passed to the microphone gesture, which decides from it whether a release cancels instead of
    // sending.
    val shouldCancelVoiceOnRelease = remember { mutableStateOf(false) }
    // The DisposableEffect block must end with a dispose result, and VoiceRecordingDisposer's
    // value fills that role. It receives the effect scope and every recording and permission
    // holder so it can act on them when chatId changes or the screen leaves.
    DisposableEffect(chatId) {
        VoiceRecordingDisposer(
            this, activeVoiceRecorder, activeVoiceFile, isVoiceRecording, isVoiceRecordingLocked, isVoiceRecordingPaused,
            voiceRecordingStartedAtMs, voiceRecordingAccumulatedMs, voiceRecordingDurationSec, pendingMicStartAfterPermission,
            pendingLocationSendAfterPermission, showVideoCircleCameraStage, videoCircleDragDelta, deniedPermissionDialog,
        )
    }
    // Restarts on each change of the recording flag. While recording it refreshes the elapsed
    // seconds every 200 ms, and it exits on the first check after recording stops.
    LaunchedEffect(isVoiceRecording.value) {
        while (isVoiceRecording.value) {
            // Seconds since the start time, rounded down by integer division; for example 4,900 ms
            // gives 4. A null start time gives 0.
            voiceRecordingDurationSec.value = (System.currentTimeMillis() - (voiceRecordingStartedAtMs.value ?: System.currentTimeMillis())) / 1000
            delay(200)
        }
    }
    // Recording writes AAC in an MPEG-4 file in the cache; it is sent on release or deleted on cancel.
    val startVoiceRecording: () -> Unit = {
        val file = File(context.cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        var created: MediaRecorder? = null
        runCatching {
            // The recorder is kept in created before configuration, so the failure path can
            // release a half-built instance. The calls follow MediaRecorder's required order:
            // source, then format, then encoder and file, then prepare, then start.
            val recorder = MediaRecorder(context).also { created = it }.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setOutputFile(file.absolutePath)
                prepare()
                start()
            }
            // State is published only after start() returns. A throw anywhere above leaves every
            // recording holder unchanged.
            activeVoiceRecorder.value = recorder
            activeVoiceFile.value = file
            voiceRecordingStartedAtMs.value = System.currentTimeMillis()
            voiceRecordingDurationSec.value = 0L
            isVoiceRecording.value = true
        }.onFailure {
            // Release failures are swallowed so that cleanup can go on to delete the file and
            // report the error.
            runCatching { created?.release() }
            file.delete()
            chatState.value = "Не удалось начать запись"
        }
    }
    // send chooses between sending and discarding. The duration is measured before the holders are
    // cleared, because clearing resets the start time.
    val stopVoiceRecording: (Boolean) -> Unit = { send ->
        val recorder = activeVoiceRecorder.value
        val file = activeVoiceFile.value
        val durationMs = System.currentTimeMillis() - (voiceRecordingStartedAtMs.value ?: System.currentTimeMillis())
        val stopped = runCatching { recorder?.stop() }.isSuccess
        runCatching { recorder?.release() }
        activeVoiceRecorder.value = null
        activeVoiceFile.value = null
        isVoiceRecording.value = false
        isVoiceRecordingLocked.value = false
        voiceRecordingStartedAtMs.value = null
        if (send && file != null && stopped) {
            // Sends with the duration in seconds as a fraction; for example 4,500 ms becomes 4.5.
            // isSending is lowered here after the helper returns, unlike the other send paths,
            // which hand the flag to their helper.
            isSending.value = true
            coroutineScope.launch {
                sendVoiceMessage(
                    chatsApi, chatId, currentUserId, peerUserId, actionAlertContent, chatState, currentUsername,
                    messages, canLoadOlder, lastOlderAnchor, file, durationMs / 1000.0,
                )
                isSending.value = false
            }
        } else {
            // Cancel, a failed stop or a missing file all end here; a null file is skipped.
            file?.delete()
        }
    }
    // A grant does not start recording by itself; the next hold on the mic does. The pending flag
    // is cleared either way.
    val micPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) deniedPermissionDialog.value = "Нет доступа к микрофону"
        pendingMicStartAfterPermission.value = false
    }
    // Starts at once when the microphone permission is held; otherwise it marks a pending start
    // and asks for the permission.
    val onMicrophoneHoldStart: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startVoiceRecording()
        } else {
            pendingMicStartAfterPermission.value = true
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    // Camera: a tap takes a photo through the system camera, written to a cache file shared through the
    // FileProvider; a long press records a video circle on the round camera stage. Each is sent, then deleted.
    val pendingCaptureUri = remember { mutableStateOf<Uri?>(null) }
    // Shared with the camera gesture, which uses it to tell a plain tap from the end of a long
    // press.
    val suppressNextCameraTap = remember { mutableStateOf(false) }
    // The file sits in a chat_captures subfolder of the cache. The URI comes from a FileProvider
    // with this authority, which must be declared in the manifest and cover that folder, or
    // getUriForFile throws.
    val newCaptureUri: (String) -> Uri = { extension ->
        val dir = File(context.cacheDir, "chat_captures").apply { mkdirs() }
        FileProvider.getUriForFile(context, "${context.packageName}.chatcapture", File(dir, "capture_${System.currentTimeMillis()}.$extension"))
    }
    // The result only says whether the camera saved; the target URI comes from pendingCaptureUri,
    // which is set in takePhoto before launching. Without it the result is ignored.
    val takePhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { saved ->
        val uri = pendingCaptureUri.value ?: return@rememberLauncherForActivityResult
        pendingCaptureUri.value = null
        if (!saved) {
            // An unsaved capture is removed so empty files do not collect in the cache.
            deleteUriSafely(context, uri)
            return@rememberLauncherForActivityResult
        }
        isSending.value = true
        coroutineScope.launch {
            sendCameraPhotoMessage(
                context, uri, chatState, chatsApi, chatId, currentUserId, peerUserId, userApi, actionAlertContent,
                currentUsername, messages, canLoadOlder, lastOlderAnchor, peerHandle, peerAvatarUrl, currentAvatarUrl,
                listState, isSending,
            )
        }
    }
    // Tracks recording for the camera stage overlay; it is set to Recording after start and back
    // to Idle on release.
    val videoCircleRecorderState = remember { mutableStateOf(ChatVideoCircleRecorderState.Idle) }
    // Built once and kept across recompositions, so the stage composable and the recording calls
    // use the same capture output.
    val videoCircleCapture = remember { VideoCapture.withOutput(Recorder.Builder().build()) }
    val activeVideoCircleRecording = remember { mutableStateOf<Recording?>(null) }
    val pendingCameraPhotoAfterPermission = remember { mutableStateOf(false) }
    // Creates a jpg target, keeps it for the result callback, then launches the system camera with
    // it.
    val takePhoto = { newCaptureUri("jpg").also { pendingCaptureUri.value = it }.let(takePhotoLauncher::launch) }
    // Only a tap sets the pending-photo flag, so after a grant a photo is taken only if a tap
    // asked for it. A long press that asked for permission starts nothing.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) deniedPermissionDialog.value = "Нет доступа к камере"
        else if (pendingCameraPhotoAfterPermission.value) takePhoto()
        pendingCameraPhotoAfterPermission.value = false
    }
    // Held in updated state because the gesture handler below is installed once and must call the
    // latest closure.
    val onCameraTapState = rememberUpdatedState<() -> Unit> {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingCameraPhotoAfterPermission.value = true
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            return@rememberUpdatedState
        }
        takePhoto()
    }
    // Without the camera permission this only requests it; the next long press starts recording.
    val onCameraLongPressStartState = rememberUpdatedState<() -> Unit> {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
            return@rememberUpdatedState
        }
        // Resets the drag offset and shows the round stage before recording starts.
        videoCircleDragDelta.value = Offset.Zero
        showVideoCircleCameraStage.value = true
        // Each recording writes its own timestamped mp4 in the cache; the file is deleted after
        // sending or on error.
        val file = File(context.cacheDir, "videocircle_${System.currentTimeMillis()}.mp4")
        // Events arrive on the main executor, and all but Finalize are ignored. Finalize hides the
        // stage, then either deletes a failed file or sends it as a videocircle.
        activeVideoCircleRecording.value = videoCircleCapture.output
            .prepareRecording(context, FileOutputOptions.Builder(file).build())
            .start(ContextCompat.getMainExecutor(context)) { event ->
                if (event !is VideoRecordEvent.Finalize) return@start
                // The stage closes on finalize, not on release, so it stays visible until the
                // recorder has finished writing.
                showVideoCircleCameraStage.value = false
                if (event.hasError()) {
                    file.delete()
                    return@start
                }
                isSending.value = true
                coroutineScope.launch {
                    sendCapturedVideo(
                        Uri.fromFile(file), context, chatsApi, chatId, currentUserId, peerUserId, userApi, actionAlertContent, chatState,
                        currentUsername, messages, canLoadOlder, lastOlderAnchor, peerHandle, peerAvatarUrl, currentAvatarUrl,
                        listState, isSending, type = "videocircle",
                    )
                    // Runs after the send helper returns, so the upload has read the file before
                    // it is removed.
                    file.delete()
                }
            }
        // Set after start() returns; the stage reads this to show the recording state.
        videoCircleRecorderState.value = ChatVideoCircleRecorderState.Recording
    }
    // Stores the finger's offset during the long press for the camera stage.
    val onCameraLongPressChangedState = rememberUpdatedState<(Float, Float) -> Unit> { dx, dy -> videoCircleDragDelta.value = Offset(dx, dy) }
    // The gesture always reports false, so every release stops the recording and sends it.
    val onCameraLongPressEndState = rememberUpdatedState<(Boolean) -> Unit> { _ ->
        activeVideoCircleRecording.value?.stop()
        // stop() makes the recorder emit Finalize, which runs the send or cleanup in the start
        // callback. The holder is cleared so a second release finds nothing to stop.
        activeVideoCircleRecording.value = null
        videoCircleRecorderState.value = ChatVideoCircleRecorderState.Idle
    }
    // The gesture handlers below use pointerInput(Unit) and are never restarted. They read the
    // current enabled flag, sending flag, text presence and callbacks through these updated State
    // holders instead of captured values.
    val currentEnabled = rememberUpdatedState(true)
    val currentIsSending = rememberUpdatedState(isSending.value)
    val currentHasText = rememberUpdatedState(composeText.value.isNotBlank())
    val onMicrophoneHoldStartState = rememberUpdatedState(onMicrophoneHoldStart)
    // Locking keeps recording going without the finger and shows the explicit cancel and send
    // buttons.
    val onVoiceRecordingLockState = rememberUpdatedState<() -> Unit> { isVoiceRecordingLocked.value = true }
    val onVoiceRecordingCancelState = rememberUpdatedState<() -> Unit> { stopVoiceRecording(false) }
    val onVoiceRecordingSendState = rememberUpdatedState<() -> Unit> { stopVoiceRecording(true) }

    // Vertical layout of header, thread area, reply preview and input row; the thread area takes
    // all remaining height.
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Goes through the same onBack as the system back button.
            IconButton(onClick = onBack) { Icon(Icons.Outlined.ArrowBackIosNew, contentDescription = "Back") }
            // A 40 dp box with a 20 dp corner radius is a circle; the grey fill shows when there
            // is no avatar URL.
            Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).background(Color(0xFFF2F2F7))) {
                if (!peerAvatarUrl.value.isNullOrBlank()) {
                    AsyncImage(model = peerAvatarUrl.value, contentDescription = null, modifier = Modifier.size(40.dp))
                }
            }
            // Tapping the name area opens the profile with the peer's handle, not peerUserId;
            // nothing happens while the handle is blank.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp)
                    .clickable { peerHandle.value.takeIf { it.isNotBlank() }?.let(onOpenProfile) },
            ) {
                Text(peerHandle.value, fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
                // Driven only by the poll, so the indicator can lag the peer by up to one poll
                // interval.
                if (peerTyping.value) Text("печатает...", color = Color(0xFF1E88E5), fontSize = 13.sp)
            }
            // Receives the peer's current handle and avatar and this user's name, and shares the
            // alert holder for any message it needs to show.
            PrivateChatCallButtons(currentUserId, chatId, peerUserId, peerHandle.value, peerAvatarUrl.value, currentUsername.value, actionAlertContent)
        }
        // Holds the wallpaper, the status text, the message list and the video-circle stage,
        // stacked in that order.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            val isDark = TalraviaThemeRuntime.isDarkTheme()
            // Colours and resources are picked for the current light or dark theme; the background
            // fills the box behind the list.
            ChatAppearanceBackground(chatAppearance.gradient.solidColor(isDark), chatAppearance.gradient.resId(isDark), chatAppearance.pattern.resId(isDark), chatAppearance.wallpaperPath, Modifier.matchParentSize())
            // Shows the status text when the thread is empty or a status is set. An empty status
            // falls back to the no-messages text.
            if (messages.value.isEmpty() || chatState.value.isNotBlank()) {
                Text(chatState.value.ifBlank { "Сообщений пока нет" }, modifier = Modifier.align(Alignment.Center), color = Color(0xFF8E8E93))
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Marks as unread the last N of my messages, where N is the peer's unread count.
                // Example: count 2 and my messages m1, m2, m3 gives m2 and m3 a single check and
                // m1 a double check.
                val unreadMineIds = messages.value.filter { it.senderId == currentUserId }.takeLast(peerUnreadCount.value).map { it.id }.toSet()
                // Keys by message id. Lazy list keys must be unique, which the id filters in the
                // poll and paging merges keep up.
                items(messages.value.size, key = { messages.value[it].id }) { index ->
                    val message = messages.value[index]
                    val isMine = message.senderId == currentUserId
                    // Each flag is remembered per message id and ties this bubble to the screen's
                    // one image or video viewer slot.
                    val showImageViewer = remember(message.id) { PrivateChatViewerFlag(message, imageViewerMessage) }
                    val showVideoViewer = remember(message.id) { PrivateChatViewerFlag(message, videoViewerMessage) }
                    // Story details are loaded per bubble. didAttemptStoryLoad is set after the
                    // call whether or not it succeeded, so the bubble can tell a pending load from
                    // a failed one.
                    val storyDetails = remember(message.id) { mutableStateOf<StoryDetails?>(null) }
                    val didAttemptStoryLoad = remember(message.id) { mutableStateOf(false) }
                    // Only story messages with a story id fetch details; the effect runs once per
                    // story id while the item is composed.
                    if (message.type == "story" && !message.storyId.isNullOrBlank()) {
                        LaunchedEffect(message.storyId) {
                            storiesApi.getStory(message.storyId, currentUserId).onSuccess { storyDetails.value = it }
                            didAttemptStoryLoad.value = true
                        }
                    }
                    // A location payload is built only when both coordinates are present; the name
                    // can be null.
                    val location = if (!message.locationLatitude.isNullOrBlank() && !message.locationLongitude.isNullOrBlank()) {
                        ChatMessageLocationPayload(message.locationName, message.locationLatitude, message.locationLongitude)
                    } else null
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (isMine) Alignment.CenterEnd else Alignment.CenterStart) {
                        Column(
                            modifier = Modifier
                                .widthIn(max = 300.dp)
                                .combinedClickable(onClick = {}, onLongClick = { actionMenuMessage.value = message }),
                            horizontalAlignment = if (isMine) Alignment.End else Alignment.Start,
                        ) {
                            // Shown only for forwarded messages with a non-blank source name.
                            // Tapping it passes the source's type, id, name and verified flag to
                            // the handler.
                            message.forwardedFromName?.takeIf { it.isNotBlank() }?.let {
                                Text(
                                    "Переслано от $it",
                                    fontSize = 12.sp,
                                    color = Color(0xFF1E88E5),
                                    modifier = Modifier.clickable {
                                        onForwardedSourceClick(
                                            ForwardSourceMeta(message.forwardedFromType.orEmpty().ifEmpty { "user" }, message.forwardedFromId.orEmpty(), it, message.forwardedFromVerified),
                                        )
                                    },
                                )
                            }
                            // Draws the quoted message above the bubble when the message is a
                            // reply.
                            message.replyTo?.let { ChatReplyQuote(it) }
                            PrivateChatMessageBubbleContent(
                                type = message.type,
                                message = message,
                                resolvedAudioUrl = message.audioUrl,
                                isMine = isMine,
                                time = (if (message.isEdited) "изменено " else "") + bubbleTimeFormat.format(java.util.Date(message.createdAtMs)),
                                statusMark = if (isMine) (if (message.id in unreadMineIds) " ✓" else " ✓✓") else "",
                                outgoingBlue = Color(0xFF0A84FF),
                                incomingBubble = Color(0xFFE9E9EB),
                                conversationKey = chatId,
                                resolvedVideoUrl = message.videoUrl ?: message.mediaUrls.firstOrNull(),
                                resolvedImageUrl = message.imageUrl,
                                onLongPress = { actionMenuMessage.value = message },
                                showVideoViewer = showVideoViewer,
                                showImageViewer = showImageViewer,
                                onMentionTap = onMentionTap,
                                resolvedLocation = location,
                                context = context,
                                resolvedPostId = message.postId.orEmpty(),
                                onOpenPost = onOpenPost,
                                resolvedStoryId = message.storyId.orEmpty(),
                                onOpenStory = onOpenMessageStory,
                                resolvedEventId = message.eventId.orEmpty(),
                                onOpenEvent = onOpenEvent,
                                resolvedDocumentUrl = message.documentUrl,
                                storyDetails = storyDetails,
                                didAttemptStoryLoad = didAttemptStoryLoad,
                                resolvedDocumentName = message.documentName?.takeIf { it.isNotBlank() } ?: "Документ",
                                resolvedDocumentSizeLabel = chatDocumentSizeLabel(message.documentSizeBytes),
                            ).invoke()
                            if (message.reactions.isNotEmpty()) {
                                // Shows every reaction value on one line, separated by spaces,
                                // under the bubble.
                                Text(message.reactions.values.joinToString(" "), fontSize = 14.sp)
                            }
                        }
                    }
                }
            }
            if (showVideoCircleCameraStage.value) {
                // Drawn over the thread only while a video circle is being recorded or finalised,
                // using the same capture object the recording was started on.
                PrivateChatVideoCircleCameraStage(videoCircleCapture, videoCircleRecorderState.value, Modifier.align(Alignment.Center))
            }
        }
        // Shows the pending reply's author and preview above the input row; it disappears once the
        // reply is cleared.
        pendingReply.value?.let { reply ->
            Text("Ответ ${reply.author}: ${reply.previewText}", modifier = Modifier.padding(horizontal = 16.dp), fontSize = 13.sp, color = Color(0xFF8E8E93))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while anything is sending, so a second attachment cannot start before the
            // first finishes.
            IconButton(enabled = !isSending.value, onClick = { showAttachMenu.value = true }) {
                Icon(Icons.Outlined.AttachFile, contentDescription = "Вложение")
            }
            // During recording the text field gives way to a timer. Example: 75 seconds shows
            // 1:15, with the seconds zero-padded to two digits.
            if (isVoiceRecording.value) {
                Text(
                    "Запись ${voiceRecordingDurationSec.value / 60}:${"%02d".format(voiceRecordingDurationSec.value % 60)}",
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    color = Color(0xFFFF3B30),
                )
                // When locked, explicit buttons cancel or send; otherwise a hint says that sliding
                // left cancels the hold.
                if (isVoiceRecordingLocked.value) {
                    TextButton(onClick = { stopVoiceRecording(false) }) { Text("Отмена") }
                    TextButton(onClick = { stopVoiceRecording(true) }) { Text("Отправить запись") }
                } else {
                    Text("‹ Влево — отмена", fontSize = 12.sp, color = Color(0xFF8E8E93))
                }
            } else OutlinedTextField(
                value = composeText.value,
                onValueChange = {
                    composeText.value = it
                    updateOutgoingTypingSignal(coroutineScope, lastSentTypingState, lastSentTypingHeartbeatAtMs, chatsApi, chatId, currentUserId, typing = it.isNotBlank())
                },
                modifier = Modifier.weight(1f),
                placeholder = { Text(if (editingMessageId.value != null) "Изменить сообщение" else "Сообщение") },
            )
            // The camera appears only with an empty field, no edit in progress and no recording
            // running.
            if (composeText.value.isBlank() && editingMessageId.value == null && !isVoiceRecording.value) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .semantics { contentDescription = "Камера" }
                        .pointerInput(Unit) {
                            // awaitEachGesture hands each new press to the camera gesture, which
                            // picks between tap and long-press callbacks.
                            awaitEachGesture {
                                privateChatInputBarIOSCameraGesture(
                                    currentEnabled, currentIsSending, currentHasText, isVoiceRecording, suppressNextCameraTap,
                                    onCameraTapState, onCameraLongPressStartState, onCameraLongPressChangedState, onCameraLongPressEndState,
                                )
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.PhotoCamera, contentDescription = null)
                }
            }
            // The mic stays in place during an unlocked recording so the hold gesture can finish.
            // Once there is text, an edit or a locked recording, the send button takes its place.
            if (composeText.value.isBlank() && editingMessageId.value == null && !isVoiceRecordingLocked.value) {
                val density = LocalDensity.current
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .semantics { contentDescription = "Голосовое сообщение" }
                        .pointerInput(Unit) {
                            // The slide distances for locking and cancelling are converted once to
                            // pixels for the current density.
                            val lockThresholdPx = with(density) { 60.dp.toPx() }
                            val cancelThresholdPx = with(density) { 80.dp.toPx() }
                            awaitEachGesture {
                                // Each press runs the hold gesture, which starts recording, locks
                                // it or ends it with a cancel or a send through the updated
                                // callbacks.
                                privateChatInputBarIOSMicrophoneGesture(
                                    lockThresholdPx, cancelThresholdPx, currentEnabled, currentIsSending, currentHasText,
                                    isVoiceRecordingLocked, shouldCancelVoiceOnRelease, isVoiceRecording, onMicrophoneHoldStartState,
                                    onVoiceRecordingLockState, onVoiceRecordingCancelState, onVoiceRecordingSendState,
                                )
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon turns red while recording.
                    Icon(Icons.Outlined.Mic, contentDescription = null, tint = if (isVoiceRecording.value) Color(0xFFFF3B30) else LocalContentColor.current)
                }
            } else IconButton(
                enabled = !isSending.value && composeText.value.isNotBlank(),
                onClick = {
                    isSending.value = true
                    coroutineScope.launch {
                        // One helper sends or edits according to editingMessageId. It receives the
                        // text, reply and edit holders so it can clear them, and isSending so it
                        // can lower the flag.
                        sendTextMessageAndScroll(
                            chatsApi, chatId, currentUserId, peerUserId, composeText, userApi, actionAlertContent,
                            editingMessageId, editingReplyPayload, messages, canLoadOlder, lastOlderAnchor, chatState,
                            context, peerHandle, peerAvatarUrl, currentAvatarUrl, currentUsername, pendingReply,
                            listState, isSending,
                        )
                        // Clears the typing signal after the send helper returns.
                        updateOutgoingTypingSignal(coroutineScope, lastSentTypingState, lastSentTypingHeartbeatAtMs, chatsApi, chatId, currentUserId, typing = false)
                    }
                },
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить")
            }
        }
    }
    // Present while a message is selected by long press; the menu clears the selection on
    // dismissal.
    actionMenuMessage.value?.let { message ->
        PrivateChatMessageMenu(
            message = message,
            isMine = message.senderId == currentUserId,
            onDismiss = { actionMenuMessage.value = null },
            onReact = { emoji ->
                coroutineScope.launch { toggleMessageReaction(emoji, message, currentUserId, chatsApi, chatId, messages, context) }
            },
            onReply = PrivateChatReplyAction(message, editingMessageId, editingReplyPayload, currentUserId, currentUsername, peerHandle, pendingReply),
            onEdit = {
                pendingReply.value = null
                editingMessageId.value = message.id
                editingReplyPayload.value = message.replyTo
                composeText.value = message.text
            },
            onForward = { onForwardMessage(message) },
            onDelete = { forEveryone ->
                coroutineScope.launch {
                    // Two helpers handle the two delete modes; both get the message list and
                    // status holder so the thread updates in place.
                    if (forEveryone) {
                        privateChatDeleteMessageTrue(message, chatsApi, chatId, currentUserId, peerUserId, messages, chatState)
                    } else {
                        privateChatDeleteMessageFalse(message, chatsApi, chatId, currentUserId, peerUserId, messages, chatState)
                    }
                }
            },
        )
    }
    // Read into a local so the null check below holds inside the dialog's lambdas.
    val forwardSource = forwardSourceMessage.value
    if (showForwardTargetDialog.value && forwardSource != null) {
        // The query is trimmed before matching. An empty query shows every target, and matching
        // ignores case.
        val needle = forwardQuery.value.trim()
        AlertDialog(
            onDismissRequest = { showForwardTargetDialog.value = false },
            confirmButton = { TextButton(onClick = { showForwardTargetDialog.value = false }) { Text("Отмена") } },
            title = { Text("Переслать") },
            text = {
                Column {
                    OutlinedTextField(value = forwardQuery.value, onValueChange = { forwardQuery.value = it }, singleLine = true, placeholder = { Text("Поиск") })
                    if (isForwardTargetsLoading.value) Text("Загрузка...", modifier = Modifier.padding(top = 12.dp))
                    // Filters the loaded targets on each recomposition, so typing narrows the list
                    // without a new request.
                    forwardTargets.value.filter { needle.isEmpty() || it.title.contains(needle, ignoreCase = true) }.forEach { target ->
                        Text(
                            target.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !isForwardSending.value) {
                                    // Set before launching to disable every target row, which
                                    // stops a double tap from forwarding twice. The holder goes to
                                    // the helper with the dialog state.
                                    isForwardSending.value = true
                                    coroutineScope.launch {
                                        privateChatForwardSend(
                                            forwardSource, target, context, chatsApi, currentUserId, peerUserId, currentUsername, peerHandle,
                                            showForwardTargetDialog, forwardSourceMessage, forwardQuery, isForwardSending,
                                        )
                                    }
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }
    if (showAttachMenu.value) {
        // Each entry pairs a label with its action; the dialog below closes before running the
        // chosen one.
        val entries = listOf<Pair<String, () -> Unit>>(
            "Фото или видео" to { galleryLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
            "Документ" to { documentLauncher.launch(arrayOf("*/*")) },
            "Геопозиция" to {
                // Sends at once when fine location is granted; otherwise the permission result
                // callback decides.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    sendLocation()
                } else {
                    locationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
            },
        )
        AlertDialog(
            onDismissRequest = { showAttachMenu.value = false },
            confirmButton = { TextButton(onClick = { showAttachMenu.value = false }) { Text("Отмена") } },
            text = {
                Column {
                    entries.forEach { (label, action) ->
                        Text(
                            label,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The menu is closed before the action, so a launched picker
                                    // or permission prompt does not appear over it.
                                    showAttachMenu.value = false
                                    action()
                                }
                                .padding(vertical = 12.dp),
                        )
                    }
                }
            },
        )
    }
    // Registered after the screen's own BackHandler, so while a viewer is open back closes the
    // viewer instead of leaving the chat.
    imageViewerMessage.value?.let { message ->
        BackHandler { imageViewerMessage.value = null }
        // Forwarding from the viewer closes it first, then opens the same forward flow as the
        // message menu.
        ChatImageViewer(message, isMediaSaving, onDismiss = { imageViewerMessage.value = null }, onForward = {
            imageViewerMessage.value = null
            onForwardMessage(message)
        })
    }
    videoViewerMessage.value?.let { message ->
        BackHandler { videoViewerMessage.value = null }
        ChatVideoViewer(message, isMediaSaving, onDismiss = { videoViewerMessage.value = null }, onForward = {
            videoViewerMessage.value = null
            onForwardMessage(message)
        })
    }
    // Shared by the mic and camera permission results; OK or dismissal clears the text and closes
    // the dialog.
    deniedPermissionDialog.value?.let { text ->
        AlertDialog(
            onDismissRequest = { deniedPermissionDialog.value = null },
            confirmButton = { TextButton(onClick = { deniedPermissionDialog.value = null }) { Text("OK") } },
            text = { Text(text) },
        )
    }
    // Used by the send and call helpers to report outcomes; clearing the holder closes the dialog.
    actionAlertContent.value?.let { alert ->
        AlertDialog(
            onDismissRequest = { actionAlertContent.value = null },
            confirmButton = { TextButton(onClick = { actionAlertContent.value = null }) { Text("OK") } },
            title = { Text(alert.title) },
            text = { Text(alert.message) },
        )
    }
}

/**
 * A bubble's "viewer open" flag that reads and writes the screen's one viewer slot: true while
 * [message] is the one shown, and setting it opens or closes the viewer for it.
 */
private class PrivateChatViewerFlag(
    private val message: PrivateChatMessage,
    private val shown: MutableState<PrivateChatMessage?>,
) : MutableState<Boolean> {
    /**
     * True exactly when the shared slot holds a message with this id. Writing true puts this
     * message in the slot, and writing false empties the slot whatever it holds.
     */
    override var value: Boolean
        get() = shown.value?.id == message.id
        set(open) {
            shown.value = if (open) message else null
        }

    /**
     * Destructuring support, so val (open, setOpen) = flag reads the current value and returns a
     * setter that writes through the same property.
     */
    override fun component1(): Boolean = value

    override fun component2(): (Boolean) -> Unit = { value = it }
}

/** Emojis offered for a reaction; tapping the one already chosen takes it back. */
private val PRIVATE_CHAT_REACTIONS = listOf("❤️", "👍", "😂", "😮", "😢", "🔥")

/**
 * The long-press menu of a message: reactions (on the peer's messages), reply, forward, edit (own
 * text), delete for me and, for one's own message, for everyone.
 */
@Composable
private fun PrivateChatMessageMenu(
    message: PrivateChatMessage,
    isMine: Boolean,
    onDismiss: () -> Unit,
    onReact: (String) -> Unit,
    onReply: () -> Unit,
    onEdit: () -> Unit,
    onForward: () -> Unit,
    onDelete: (forEveryone: Boolean) -> Unit,
) {
    // Reply, forward and delete-for-me are always listed. Edit needs my own text message, and
    // delete-for-everyone needs my own message.
    val entries = buildList {
        add("Ответить" to onReply)
        add("Переслать" to onForward)
        if (isMine && message.type == "text") add("Изменить" to onEdit)
        add("Удалить у меня" to { onDelete(false) })
        if (isMine) add("Удалить у всех" to { onDelete(true) })
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        text = {
            Column {
                // Reactions are offered only on the peer's messages, so my own messages show no
                // emoji row.
                if (!isMine) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        PRIVATE_CHAT_REACTIONS.forEach { emoji ->
                            Text(
                                emoji,
                                fontSize = 24.sp,
                                modifier = Modifier.clickable {
                                    // The menu closes before the reaction is applied, matching the
                                    // entry rows below.
                                    onDismiss()
                                    onReact(emoji)
                                },
                            )
                        }
                    }
                }
                entries.forEach { (label, action) ->
                    Text(
                        label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Closes before running the action, so actions that open other
                                // dialogs, such as forward, do not appear stacked on the menu.
                                onDismiss()
                                action()
                            }
                            .padding(vertical = 12.dp),
                    )
                }
            }
        },
    )
}

/** A chat photo full screen (zoomed and moved by gestures), with close, save to the gallery and forward. */
@Composable
internal fun ChatImageViewer(message: PrivateChatMessage, isMediaSaving: MutableState<Boolean>, onDismiss: () -> Unit, onForward: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Zoom and pan are remembered per message id, so opening another photo starts unzoomed and
    // centred.
    val zoomScale = remember(message.id) { mutableStateOf(1f) }
    val offsetX = remember(message.id) { mutableStateOf(0f) }
    val offsetY = remember(message.id) { mutableStateOf(0f) }
    // BoxWithConstraints lets the content read the screen size for its zoom and pan limits; the
    // black background fills the screen.
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        ChatImageViewerContent(
            imageUrl = message.imageUrl.orEmpty(),
            zoomScale = zoomScale,
            offsetX = offsetX,
            offsetY = offsetY,
            onDismiss = onDismiss,
            isSaving = isMediaSaving.value,
            onSave = { coroutineScope.launch { saveChatImageToGallery(context, message.imageUrl.orEmpty(), isMediaSaving) } },
            canForward = true,
            onForward = onForward,
        )
    }
}

/** A chat video played full screen, with close, save to the gallery and forward. */
@Composable
internal fun ChatVideoViewer(message: PrivateChatMessage, isMediaSaving: MutableState<Boolean>, onDismiss: () -> Unit, onForward: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Same source order as the bubble: the dedicated video URL first, then the first media URL,
    // and an empty string if neither exists.
    val videoUrl = message.videoUrl ?: message.mediaUrls.firstOrNull().orEmpty()
    // One player per message id, prepared and set to play once ready as it is created; a new
    // message builds a new player.
    val player = remember(message.id) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(videoUrl))
            prepare()
            playWhenReady = true
        }
    }
    // Releases the player when the viewer leaves or the player changes, so the decoder and surface
    // do not outlive the viewer.
    DisposableEffect(player) { onDispose { player.release() } }
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { viewContext -> TextureView(viewContext).also(player::setVideoTextureView) },
            modifier = Modifier.fillMaxSize(),
        )
        Row(modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp)) {
            ChatViewerActionButtonIOS(text = "Закрыть", enabled = true, onClick = onDismiss)
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().navigationBarsPadding().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Disabled during a save, and the label changes to show progress. Forward is disabled
            // at the same time, so the viewer cannot close mid-save.
            ChatViewerActionButtonIOS(
                text = if (isMediaSaving.value) "Сохранение..." else "Сохранить",
                enabled = !isMediaSaving.value,
                onClick = { coroutineScope.launch { saveChatVideoToGallery(context, videoUrl, isMediaSaving) } },
                modifier = Modifier.weight(1f),
            )
            ChatViewerActionButtonIOS(text = "Переслать", enabled = !isMediaSaving.value, onClick = onForward, modifier = Modifier.weight(1f))
        }
    }
}
