/*
 * Runs live video: a host preview that starts a stream, a host screen that publishes the camera,
 * and a viewer screen that plays the host's video. Both live screens load the stream, merge REST
 * comments with those arriving over the live socket, fill in comment authors, and join the RTC
 * channel through joinLiveChannel, which stores the engine it creates in state the screen owns.
 * That engine state and a cleanup flag are passed to cleanupAgora and to each screen's disposer.
 * Comment lists are kept unique by id and resorted on each insert, because the comments panel keys
 * its rows by id.
 */
package ru.talravia.app

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.LiveComment
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.PublicUserSummary

/**
 * Leaves the live's RTC channel and destroys the engine, once: the flag keeps a second call (the
 * end button, then the dispose) from touching the engine again.
 */
internal fun cleanupAgora(
    didCleanupAgoraDelegate: MutableState<Boolean>,
    engineDelegate: MutableState<RtcEngine?>,
    remoteUidDelegate: MutableIntState? = null,
) {
    if (didCleanupAgoraDelegate.value) return
    didCleanupAgoraDelegate.value = true
    // The state is cleared before leave and destroy run, so the next recomposition hands
    // LiveVideoSurface a null engine and it stops binding views.
    val engine = engineDelegate.value
    engineDelegate.value = null
    // Resetting to 0 makes a viewer surface skip setupRemoteVideo, since 0 means no host video.
    remoteUidDelegate?.intValue = 0
    if (engine != null) {
        // Each call is wrapped on its own, so a throwing leaveChannel still lets destroy run; both
        // errors are dropped.
        runCatching { engine.leaveChannel() }
        // destroy is called on the RtcEngine class rather than on the held instance.
        runCatching { RtcEngine.destroy() }
    }
}

/**
 * Adds to [current] the profiles of the comment authors it doesn't hold yet; a failed lookup
 * leaves the map as it was.
 */
internal suspend fun warmLiveCommentAuthors(
    comments: List<LiveComment>,
    current: Map<String, PublicUserSummary>,
    api: BackendUserApi,
    viewerUserId: String,
): Map<String, PublicUserSummary> {
    // Ids are trimmed and blanks dropped before the lookup; for example, comments by " a", "a" and
    // "b", with "b" already held, request only ["a"].
    val missing = comments.map { it.userId.trim() }.filter { it.isNotEmpty() && it !in current }.distinct()
    // Skips the network call when every author is already known.
    if (missing.isEmpty()) return current
    // A failed request yields an empty list, so the returned map then equals current.
    val loaded = api.getUsersByIds(missing, viewerUserId).getOrNull().orEmpty()
    // Keys are trimmed like the lookup ids, so later calls find these users and do not request
    // them again.
    return current + loaded.associateBy { it.id.trim() }
}

/** The RTC uid of a user: a positive number made from the user id. */
private fun liveAgoraUid(userId: String): Int = (userId.hashCode() and 0x7fffffff).coerceAtLeast(1)

/**
 * Joins [stream]'s RTC channel with a token from `/agora/rtc-token`: as the broadcaster (camera and
 * microphone published) or as a viewer. The host joining or leaving is written to [remoteUid] (the other
 * viewers in the channel join as remote users too).
 */
private suspend fun joinLiveChannel(
    context: Context,
    liveApi: BackendLiveApi,
    stream: LiveStream,
    userId: String,
    broadcaster: Boolean,
    engine: MutableState<RtcEngine?>,
    remoteUid: MutableIntState,
): Result<Unit> = runCatching {
    // A stream with a blank channel id uses its own id as the channel name, so host and viewers
    // compute the same channel.
    val channelId = stream.channelId.ifBlank { stream.id }
    // Host and viewers derive uids with the same function, which lets onUserJoined recognise the
    // host. For example, a hash of -1 masks to 2147483647, and a hash that masks to 0 becomes 1,
    // which keeps 0 free to mean no remote user.
    val uid = liveAgoraUid(userId)
    // getOrThrow turns a failed token request into this Result's failure before any engine exists.
    val token = liveApi.requestAgoraToken(channelId, uid, if (broadcaster) "publisher" else "subscriber").getOrThrow()
    val handler = object : IRtcEngineEventHandler() {
        override fun onUserJoined(uid: Int, elapsed: Int) {
            // Only the host's uid is recorded; other viewers joining the channel leave remoteUid
            // unchanged.
            if (uid == liveAgoraUid(stream.hostUserId)) remoteUid.intValue = uid
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // Clears only when the uid going offline is the one recorded, so a viewer leaving does
            // not blank the host video.
            if (remoteUid.intValue == uid) remoteUid.intValue = 0
        }
    }
    val rtc = RtcEngine.create(context.applicationContext, token.appId.orEmpty(), handler)
    // The engine is put into state before configuration and join, so if a later step throws,
    // cleanupAgora still finds it and destroys it.
    engine.value = rtc
    rtc.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
    rtc.enableVideo()
    // Only the broadcaster sets the broadcaster role, enables audio and starts the camera preview;
    // a viewer skips all three steps.
    if (broadcaster) {
        rtc.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        rtc.enableAudio()
        rtc.startPreview()
    }
    val options = ChannelMediaOptions().apply {
        channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION
        autoSubscribeAudio = true
        autoSubscribeVideo = true
        // Publishing follows broadcaster, so a viewer subscribes to audio and video but sends
        // nothing.
        publishMicrophoneTrack = broadcaster
        publishCameraTrack = broadcaster
    }
    val code = rtc.joinChannel(token.token, channelId, uid, options)
    // A nonzero return throws inside runCatching, so the caller gets a failed Result and shows its
    // status text.
    check(code == 0) { "Agora joinChannel error code: $code" }
}

/** The video of the live: the local camera for the host, the host's video ([remoteUid]) for a viewer. */
@Composable
private fun LiveVideoSurface(engine: RtcEngine?, remoteUid: Int, local: Boolean) {
    // The FrameLayout is created once and reused as the render target; update binds the engine's
    // video to it.
    AndroidView(
        factory = { FrameLayout(it) },
        modifier = Modifier.fillMaxSize(),
        update = { view ->
            if (engine != null) {
                if (local) {
                    // The local canvas uses uid 0, which the SDK takes as the local user.
                    engine.setupLocalVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0))
                } else if (remoteUid != 0) {
                    // A viewer binds only after the host has joined and remoteUid is nonzero;
                    // until then the surface stays empty.
                    engine.setupRemoteVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, remoteUid))
                }
            }
        },
    )
}

/**
 * Comments of the live (author from [authorsById], else the name the comment carries) over the
 * comment field; [onSend] gets the text when it isn't blank.
 */
@Composable
private fun LiveCommentsPanel(
    comments: List<LiveComment>,
    authorsById: Map<String, PublicUserSummary>,
    commentText: MutableState<String>,
    onSend: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        // With fill = false the list takes only as much height as its comments need, up to the
        // space left above the input row.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
            // Rows are keyed by comment id, so the list must not hold two comments with the same
            // id; both screens dedupe by id before setting it.
            items(comments, key = { it.id }) { comment ->
                val author = authorsById[comment.userId]?.username?.takeIf { it.isNotBlank() } ?: comment.username
                // A profile whose username is blank falls back to the name carried on the comment
                // itself.
                Text("$author: ${comment.text}", color = Color.White, fontSize = 14.sp)
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BasicTextField(
                value = commentText.value,
                onValueChange = { commentText.value = it },
                modifier = Modifier.weight(1f).padding(vertical = 10.dp),
                textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                cursorBrush = SolidColor(Color.White),
                decorationBox = { inner -> LiveCommentsPanelContent(commentText.value)(inner) },
            )
            TextButton(onClick = {
                val message = commentText.value.trim()
                if (message.isNotEmpty()) {
                    // The field is cleared before onSend runs, so the text is gone even when the
                    // caller drops the message because the stream has not loaded.
                    commentText.value = ""
                    onSend(message)
                }
            }) { Text("Отправить") }
        }
    }
}

/**
 * The broadcaster's preview before going live: the title, whether the live shows on the map (at
 * [lat]/[lng]), and the start (`/live/start`); [onStarted] gets the new stream's id.
 */
@Composable
internal fun LiveHostPreviewScreen(
    viewerUserId: String,
    title: String,
    openedFromMap: Boolean,
    lat: Double?,
    lng: Double?,
    baseUrl: String,
    wsBaseUrl: String,
    deepLinkDomain: String,
    isDebug: Boolean,
    onBack: () -> Unit,
    onStarted: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Endpoints and APIs are remembered per base URL and domain, so recompositions reuse the same
    // clients.
    val endpoints = remember(baseUrl, wsBaseUrl, deepLinkDomain) { BackendEndpoints(baseUrl, wsBaseUrl, deepLinkDomain) }
    val liveApi = remember(endpoints) { BackendLiveApi(endpoints, isDebug) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, isDebug) }
    val liveTitle = remember { mutableStateOf(title) }
    // The map option starts on only when the screen was opened from the map and both coordinates
    // exist; opened from the map with lng null, it starts off.
    val showOnMap = remember { mutableStateOf(openedFromMap && lat != null && lng != null) }
    val isStarting = remember { mutableStateOf(false) }
    val statusText = remember { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("Назад") }
        Text("Эфир", color = Color.White, fontSize = 22.sp)
        OutlinedTextField(
            value = liveTitle.value,
            onValueChange = { liveTitle.value = it },
            label = { Text("Название эфира") },
            modifier = Modifier.fillMaxWidth(),
        )
        // Without both coordinates the checkbox is hidden, and showOnMap stays at its false start
        // value.
        if (lat != null && lng != null) {
            Row {
                Checkbox(checked = showOnMap.value, onCheckedChange = { showOnMap.value = it })
                Text("Показать на карте", color = Color.White, modifier = Modifier.padding(top = 12.dp))
            }
        }
        statusText.value?.let { Text(it, color = Color(0xFFFF6B6B)) }
        Button(
            enabled = !isStarting.value,
            onClick = {
                isStarting.value = true
                statusText.value = null
                scope.launch {
                    // A failed profile lookup gives an empty host name, and the start request
                    // still goes ahead.
                    val hostUsername = userApi.getUserById(viewerUserId).getOrNull()?.username.orEmpty()
                    // lat and lng are sent even when showOnMap is false.
                    liveApi.startLive(viewerUserId, hostUsername, liveTitle.value, showOnMap.value, lat, lng)
                        .onSuccess { onStarted(it.streamId) }
                        .onFailure { statusText.value = "Не удалось начать эфир" }
                    // Reached after both success and failure, so the button is enabled again; on
                    // success onStarted has already run.
                    isStarting.value = false
                }
            },
        ) { Text(if (isStarting.value) "..." else "Начать эфир") }
    }
}

/**
 * The host's live: the camera in the RTC channel, a heartbeat (`/live/heartbeat`) while it runs,
 * comments and the viewer count from the live socket, and the end (`/live/end`).
 */
@Composable
fun LiveHostScreen(
    viewerUserId: String,
    streamId: String,
    baseUrl: String,
    wsBaseUrl: String,
    deepLinkDomain: String,
    isDebug: Boolean,
    onBackClick: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val endpoints = remember(baseUrl, wsBaseUrl, deepLinkDomain) { BackendEndpoints(baseUrl, wsBaseUrl, deepLinkDomain) }
    val liveApi = remember(endpoints) { BackendLiveApi(endpoints, isDebug) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, isDebug) }
    val stream = remember { mutableStateOf<LiveStream?>(null) }
    val comments = remember { mutableStateOf<List<LiveComment>>(emptyList()) }
    val commentAuthorsById = remember { mutableStateOf<Map<String, PublicUserSummary>>(emptyMap()) }
    val viewersCount = remember { mutableIntStateOf(0) }
    val socketCounted = remember { mutableStateOf(false) }
    val isEnded = remember { mutableStateOf(false) }
    val commentText = remember { mutableStateOf("") }
    // The engine, the remote uid and the cleanup flag are shared by joinLiveChannel, the video
    // surface, the end button and the disposer.
    val engine = remember { mutableStateOf<RtcEngine?>(null) }
    val remoteUid = remember { mutableIntStateOf(0) }
    val didCleanupAgora = remember { mutableStateOf(false) }
    val statusText = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(streamId, viewerUserId) {
        val loaded = liveApi.getStream(streamId, viewerUserId).getOrNull()
        // A failed load and a missing stream both stop here with the not-found status, and no
        // channel is joined.
        if (loaded == null) {
            statusText.value = "Эфир не найден"
            return@LaunchedEffect
        }
        stream.value = loaded
        // A count the socket brought while the stream loaded is newer than the loaded one.
        if (!socketCounted.value) viewersCount.intValue = loaded.viewersCount
        // Fetches up to 100 comments; on failure only the comments that arrived over the socket
        // remain.
        val loadedComments = liveApi.listComments(streamId, 100, viewerUserId).getOrNull().orEmpty()
        // Comments that came over the socket while the list loaded stay in it.
        comments.value = (loadedComments + comments.value).distinctBy { it.id }.sortedWith(CommentByCreatedAtHost())
        // Authors are fetched after the merge, so socket comments that arrived during loading are
        // covered too.
        commentAuthorsById.value = warmLiveCommentAuthors(comments.value, commentAuthorsById.value, userApi, viewerUserId)
        // The host joins as broadcaster; a failure only sets the status text, and the rest of the
        // screen keeps running.
        joinLiveChannel(context, liveApi, loaded, viewerUserId, true, engine, remoteUid)
            .onFailure { statusText.value = "Не удалось подключить камеру" }
    }
    // The backend keeps a live whose host stops beating for too long as ended.
    LaunchedEffect(streamId, isEnded.value) {
        // The effect is keyed on isEnded, so ending restarts it and the loop exits at once; each
        // heartbeat result is ignored, and beats repeat every 15 seconds.
        while (!isEnded.value) {
            liveApi.heartbeat(streamId, viewerUserId)
            delay(15_000)
        }
    }
    DisposableEffect(streamId, wsBaseUrl) {
        // One socket client exists per stream and socket URL; the effect restarts with a fresh
        // client when either changes.
        val client = LiveRealtimeClient(wsBaseUrl, streamId, isDebug)
        client.onEvent = { event ->
            when (event) {
                is LiveRealtimeEvent.Comment -> {
                    // A comment already present, such as one loaded over REST, is not added a
                    // second time, since the list keys rows by id.
                    if (comments.value.none { it.id == event.comment.id }) {
                        // Appending and then resorting keeps the order that the initial load used.
                        comments.value = (comments.value + event.comment).sortedWith(CommentByCreatedAtHost())
                    }
                    // The author lookup runs for every socket comment, including one already in
                    // the list.
                    scope.launch { loadCommentAuthors(event, userApi, viewerUserId, commentAuthorsById) }
                }
                is LiveRealtimeEvent.Viewers -> { viewersCount.intValue = event.count; socketCounted.value = true }
                // The end event sets the flag, which also stops the heartbeat loop.
                LiveRealtimeEvent.Ended -> isEnded.value = true
            }
        }
        client.connect()
        // ClientDispose is given the client, so its lifetime follows this effect.
        ClientDispose(client)
    }
    // Receives the same flag and engine state the end button passes to cleanupAgora.
    DisposableEffect(Unit) { HostCleanupDispose(didCleanupAgora, engine) }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // With local = true the camera preview is shown, and remoteUid is not used.
        LiveVideoSurface(engine.value, remoteUid.intValue, local = true)
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("ЭФИР", color = Color(0xFFD63E3E), fontSize = 16.sp)
                Text("Зрители: ${viewersCount.intValue}", color = Color.White, fontSize = 16.sp)
                TextButton(onClick = {
                    scope.launch {
                        // The end request's result is not checked; the screen ends, tears down the
                        // engine and navigates back either way.
                        liveApi.endLive(streamId, viewerUserId)
                        isEnded.value = true
                        // Called without remoteUid, which the local surface does not need.
                        cleanupAgora(didCleanupAgora, engine)
                        onBackClick()
                    }
                }) { Text("Завершить") }
            }
            statusText.value?.let { Text(it, color = Color.White, modifier = Modifier.padding(12.dp)) }
            if (isEnded.value) Text("Эфир завершён", color = Color.White, modifier = Modifier.padding(12.dp))
            Box(modifier = Modifier.weight(1f))
            // A message sent before the stream loads is dropped, after the panel has already
            // cleared the field.
            LiveCommentsPanel(comments.value, commentAuthorsById.value, commentText) { message ->
                val current = stream.value ?: return@LiveCommentsPanel
                scope.launch { sendHostComment(liveApi, current, viewerUserId, message, comments, context) }
            }
        }
    }
}

/**
 * A viewer's live: joins as a viewer (`/live/viewers/join`), shows the host's video, the comments
 * and the viewer count from the live socket, and leaves (`/live/viewers/leave`) when the screen goes.
 */
@Composable
fun LiveWatchScreen(
    viewerUserId: String,
    streamId: String,
    baseUrl: String,
    wsBaseUrl: String,
    deepLinkDomain: String,
    isDebug: Boolean,
    onBackClick: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The leave request runs after the screen's own scope is cancelled, so it gets a scope of its own.
    val leaveScope = remember { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    val endpoints = remember(baseUrl, wsBaseUrl, deepLinkDomain) { BackendEndpoints(baseUrl, wsBaseUrl, deepLinkDomain) }
    val liveApi = remember(endpoints) { BackendLiveApi(endpoints, isDebug) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, isDebug) }
    val stream = remember { mutableStateOf<LiveStream?>(null) }
    val comments = remember { mutableStateOf<List<LiveComment>>(emptyList()) }
    val commentAuthorsById = remember { mutableStateOf<Map<String, PublicUserSummary>>(emptyMap()) }
    val viewersCount = remember { mutableIntStateOf(0) }
    val socketCounted = remember { mutableStateOf(false) }
    val viewerUsername = remember { mutableStateOf("") }
    val isEnded = remember { mutableStateOf(false) }
    val commentText = remember { mutableStateOf("") }
    // Holds whether the viewer-join request succeeded; it is handed to the disposer together with
    // the leave scope.
    val joinedViewerPresence = remember { mutableStateOf(false) }
    val engine = remember { mutableStateOf<RtcEngine?>(null) }
    val remoteUid = remember { mutableIntStateOf(0) }
    val didCleanupAgora = remember { mutableStateOf(false) }
    val statusText = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(streamId, viewerUserId) {
        val loaded = liveApi.getStream(streamId, viewerUserId).getOrNull()
        // A stream that exists but is no longer active shows as ended with no status text; a
        // missing one shows not found and is not marked ended.
        if (loaded == null || !loaded.isActive) {
            isEnded.value = loaded != null
            statusText.value = if (loaded == null) "Эфир не найден" else null
            return@LaunchedEffect
        }
        stream.value = loaded
        // A count the socket brought while the stream loaded is newer than the loaded one.
        if (!socketCounted.value) viewersCount.intValue = loaded.viewersCount
        // The viewer's own username is loaded once for sending comments; a failure leaves it
        // empty.
        viewerUsername.value = userApi.getUserById(viewerUserId).getOrNull()?.username.orEmpty()
        // A failed join request counts as not joined.
        joinedViewerPresence.value = liveApi.joinViewer(streamId, viewerUserId).getOrDefault(false)
        val loadedComments = liveApi.listComments(streamId, 100, viewerUserId).getOrNull().orEmpty()
        // Comments that came over the socket while the list loaded stay in it.
        comments.value = (loadedComments + comments.value).distinctBy { it.id }.sortedWith(CommentByCreatedAtWatch())
        commentAuthorsById.value = warmLiveCommentAuthors(comments.value, commentAuthorsById.value, userApi, viewerUserId)
        // Viewers join as subscribers, and the host's video appears once onUserJoined sets
        // remoteUid.
        joinLiveChannel(context, liveApi, loaded, viewerUserId, false, engine, remoteUid)
            .onFailure { statusText.value = "Не удалось подключиться к эфиру" }
    }
    DisposableEffect(streamId, wsBaseUrl) {
        val client = LiveRealtimeClient(wsBaseUrl, streamId, isDebug)
        client.onEvent = { event ->
            when (event) {
                is LiveRealtimeEvent.Comment -> {
                    if (comments.value.none { it.id == event.comment.id }) {
                        // This is the same merge as on the host screen, ordered by the watch
                        // comparator.
                        comments.value = (comments.value + event.comment).sortedWith(CommentByCreatedAtWatch())
                    }
                    scope.launch { loadCommentAuthors(event, userApi, viewerUserId, commentAuthorsById) }
                }
                is LiveRealtimeEvent.Viewers -> { viewersCount.intValue = event.count; socketCounted.value = true }
                // The end event only shows the ended text; this handler does not leave the RTC
                // channel.
                LiveRealtimeEvent.Ended -> isEnded.value = true
            }
        }
        client.connect()
        LiveClientDisposer(client)
    }
    DisposableEffect(Unit) {
        // LiveWatchDisposer receives the leave scope, the stream state, the join flag and all of
        // the RTC state, including remoteUid.
        LiveWatchDisposer(viewerUserId, leaveScope, stream, joinedViewerPresence, liveApi, didCleanupAgora, engine, remoteUid)
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // With local = false nothing is drawn until remoteUid holds the host's uid.
        LiveVideoSurface(engine.value, remoteUid.intValue, local = false)
        Column(modifier = Modifier.fillMaxSize()) {
            Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = onBackClick) { Text("Назад") }
                Text(stream.value?.hostUsername.orEmpty(), color = Color.White, fontSize = 16.sp)
                Text("Зрители: ${viewersCount.intValue}", color = Color.White, fontSize = 16.sp)
                // Reporting does nothing until the stream has loaded.
                TextButton(onClick = {
                    val current = stream.value ?: return@TextButton
                    scope.launch { reportLiveStream(liveApi, current, viewerUserId, context) }
                }) { Text("Пожаловаться") }
            }
            statusText.value?.let { Text(it, color = Color.White, modifier = Modifier.padding(12.dp)) }
            if (isEnded.value) Text("Эфир завершён", color = Color.White, modifier = Modifier.padding(12.dp))
            Box(modifier = Modifier.weight(1f))
            // As on the host screen, a message typed before the stream loads is dropped;
            // viewerUsername is passed along with the message.
            LiveCommentsPanel(comments.value, commentAuthorsById.value, commentText) { message ->
                val current = stream.value ?: return@LiveCommentsPanel
                scope.launch { sendWatchComment(liveApi, current, viewerUserId, message, viewerUsername, comments, context) }
            }
        }
    }
}
