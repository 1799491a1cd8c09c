/*
 * Turns an incoming offer into a ChatCallSession and draws the full-screen call UI for one
 * session. All live call data (connection time, remote uids, mute, speaker and video flags, status
 * text) is read from TalraviaAgoraCallManager's state, and the media controls act through that
 * manager rather than through local state. The screen itself keeps only a ticking clock and the
 * invite-overlay flag; its children keep the preview position and the invite list's loaded and
 * polled data.
 */
package ru.talravia.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material.icons.outlined.Cameraswitch
import androidx.compose.material.icons.outlined.CloseFullscreen
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MicOff
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material.icons.outlined.VideocamOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.CallInviteCandidate
import kotlin.math.roundToInt

/**
 * Builds the session of a call the current user was invited to: the caller is the peer, the
 * current user the callee. A "groupcall" channel marks a group call.
 */
internal fun buildIncomingCallSession(
    signal: IncomingCallOffer,
    currentUserId: String,
    callerName: String,
    callerAvatarUrl: String?,
    isOutgoing: Boolean,
): ChatCallSession = ChatCallSession(
    chatId = signal.chatId,
    callId = signal.callId,
    channelId = signal.channelId,
    callerId = signal.callerId,
    calleeId = currentUserId,
    isOutgoing = isOutgoing,
    isVideo = signal.callType.trim().lowercase() == "video",
    peerDisplayName = callerName,
    peerAvatarUrl = callerAvatarUrl,
    isGroupChat = signal.channelId.startsWith("groupcall"),
)

/** "m:ss" (or "h:mm:ss") since [connectedAtMs]. */
private fun formatCallDuration(connectedAtMs: Long, nowMs: Long): String {
    // Whole seconds elapsed; a nowMs earlier than connectedAtMs clamps to 0, so the text never
    // goes negative. For example, 3 725 500 ms elapsed gives 3725 s.
    val total = ((nowMs - connectedAtMs) / 1000).coerceAtLeast(0)
    // 3725 s splits into 1 hour, 2 minutes and 5 seconds.
    val hours = total / 3600
    val minutes = (total % 3600) / 60
    val seconds = total % 60
    // Which gives "1:02:05"; under an hour the hours part is dropped and minutes are not padded,
    // so 65 s gives "1:05".
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
}

/**
 * Full-screen call UI of [session]: remote video (or the peer's name), the draggable local preview,
 * the status or duration, and the controls (mute, speaker, camera, switch camera, hang up). The
 * top bar minimizes the call and opens the invite list.
 */
@Composable
internal fun ChatCallScreen(
    session: ChatCallSession,
    currentUserId: String,
    currentUsername: String?,
    callsApi: BackendCallsApi,
    onMinimize: () -> Unit,
    onEnd: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Collected as State, so every new value from the call manager recomposes this screen.
    val callState by TalraviaAgoraCallManager.state.collectAsState()
    // Only nowMs changes each second; the duration text is worked out from it and connectedAtMs on
    // every recomposition.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed by callId, so a new call starts with the invite list closed.
    var showInvites by remember(session.callId) { mutableStateOf(false) }

    // Keyed on connectedAtMs: when it goes from null to a time the ticker starts, and each later
    // change cancels the running loop. With null the new run exits at once, leaving nowMs at its
    // last value.
    LaunchedEffect(callState.connectedAtMs) {
        while (callState.connectedAtMs != null) {
            nowMs = System.currentTimeMillis()
            delay(1000)
        }
    }

    // Children stack in order: remote video at the back, then the controls column, then the local
    // preview and the invite overlay on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080B10))
            // Takes the touches that land on the call screen: the AndroidViews on it share theirs with
            // whatever lies beneath, and the screen under the call would get them.
            .pointerInput(Unit) {},
    ) {
        // Only the first remote uid is shown full screen; with more participants the others get no
        // view here.
        val remoteUid = callState.remoteUids.firstOrNull()
        if (callState.isVideoEnabled && remoteUid != null) {
            // key(remoteUid) drops the AndroidView when the first uid changes, so factory runs
            // again and binds the new uid; without it the view built once would stay bound to the
            // previous peer.
            key(remoteUid) {
                AndroidView(
                    factory = { viewContext ->
                        TalraviaAgoraCallManager.createVideoRendererView(viewContext, false).also { view ->
                            TalraviaAgoraCallManager.bindRemoteVideoView(remoteUid, view)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Keyed by the same uid, so the old uid's onDispose runs before the new one's effect
            // starts, and also when video turns off or the uid list empties.
            DisposableEffect(remoteUid) { RemoteVideoViewDisposable(remoteUid) }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Both top buttons share the translucent white fill; minimize is handed straight
                // to onMinimize, while invite only flips the local overlay flag.
                CallRoundButton(Icons.Outlined.CloseFullscreen, "Свернуть", Color(0x33FFFFFF), onMinimize)
                CallRoundButton(Icons.Outlined.PersonAdd, "Пригласить", Color(0x33FFFFFF)) { showInvites = true }
            }
            Spacer(modifier = Modifier.height(32.dp))
            Text(
                text = session.peerDisplayName,
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Copied into a local val so the null check below can smart-cast it; a property read
            // through a delegate like callState cannot be smart-cast.
            val connectedAt = callState.connectedAtMs
            // The duration shows only while connected and a remote user is present; before that,
            // or when the remote list empties again, the manager's status text takes its place.
            Text(
                text = if (connectedAt != null && callState.remoteUids.isNotEmpty()) {
                    formatCallDuration(connectedAt, nowMs)
                } else {
                    callState.statusText
                },
                color = Color(0xFFD0DBE8),
                fontSize = 16.sp,
            )
            // The weighted spacer takes all free height, pushing the controls row to the bottom of
            // the column.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The fill marks the active state: brighter white when muted, speaker on or camera
                // on, translucent otherwise. Mic and camera also swap their icons, while the
                // speaker icon stays the same.
                CallRoundButton(
                    if (callState.isMuted) Icons.Outlined.MicOff else Icons.Outlined.Mic,
                    "Микрофон",
                    if (callState.isMuted) Color.White.copy(alpha = 0.8f) else Color(0x33FFFFFF),
                ) { TalraviaAgoraCallManager.toggleMute() }
                CallRoundButton(
                    Icons.Outlined.VolumeUp,
                    "Динамик",
                    if (callState.isSpeakerOn) Color.White.copy(alpha = 0.8f) else Color(0x33FFFFFF),
                ) { TalraviaAgoraCallManager.toggleSpeaker() }
                CallRoundButton(
                    if (callState.isVideoEnabled) Icons.Outlined.Videocam else Icons.Outlined.VideocamOff,
                    "Камера",
                    if (callState.isVideoEnabled) Color.White.copy(alpha = 0.8f) else Color(0x33FFFFFF),
                ) { TalraviaAgoraCallManager.toggleVideo() }
                // Switch camera is offered only while video is on, so the row holds four or five
                // buttons.
                if (callState.isVideoEnabled) {
                    CallRoundButton(Icons.Outlined.Cameraswitch, "Сменить камеру", Color(0x33FFFFFF)) {
                        TalraviaAgoraCallManager.switchCamera()
                    }
                }
                // Ending is handed to onEnd alone; this screen makes no manager call for it.
                CallRoundButton(Icons.Outlined.CallEnd, "Завершить", Color(0xFFE53935), onEnd)
            }
        }

        // Drawn after the column, so the preview lies over the controls.
        if (callState.isVideoEnabled) {
            DraggableLocalVideoPreview()
        }

        // The overlay is drawn last, covering the whole call screen while the list is open.
        if (showInvites) {
            CallInviteList(
                session = session,
                currentUserId = currentUserId,
                currentUsername = currentUsername.orEmpty(),
                callsApi = callsApi,
                scope = scope,
                context = context,
                onClose = { showInvites = false },
            )
        }
    }
}

/** The local camera preview; dragged anywhere on screen, its place kept in [CallPreviewPositionStore]. */
@Composable
private fun DraggableLocalVideoPreview() {
    var areaSize by remember { mutableStateOf(IntSize.Zero) }
    // onSizeChanged records the padded area in pixels; before the first measure it is zero, so
    // maxX and maxY clamp to 0 and the preview sits at the top-left until the real size arrives.
    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(16.dp).onSizeChanged { areaSize = it }) {
        val density = LocalDensity.current
        val previewWidth = 110.dp
        val previewHeight = 160.dp
        // The preview's travel range is the area minus the preview size. For example, an area 1080
        // px wide at density 3 gives 1080 − 330 = 750 px, so normalizedX 0.5 puts the left edge at
        // 375 px.
        val maxX = (areaSize.width - with(density) { previewWidth.toPx() }).coerceAtLeast(0f)
        val maxY = (areaSize.height - with(density) { previewHeight.toPx() }).coerceAtLeast(0f)
        // The position is kept as a fraction of the travel range rather than in pixels, so the
        // same value fits any area size; the start values are read from CallPreviewPositionStore
        // once and then remembered.
        val normalizedX = remember { mutableFloatStateOf(CallPreviewPositionStore.normalizedX) }
        val normalizedY = remember { mutableFloatStateOf(CallPreviewPositionStore.normalizedY) }
        // The drag's pointerInput is keyed on maxX and maxY, so the handler restarts with the new
        // bounds when the area resizes; it is handed both fraction states.
        AndroidView(
            factory = { viewContext ->
                TalraviaAgoraCallManager.createVideoRendererView(viewContext, true).also { view ->
                    TalraviaAgoraCallManager.bindLocalVideoView(view)
                }
            },
            modifier = Modifier
                .offset {
                    // The lambda form of offset reads the float states while placing, so a change
                    // in position moves the view without recomposing it.
                    IntOffset(
                        (normalizedX.floatValue * maxX).roundToInt(),
                        (normalizedY.floatValue * maxY).roundToInt(),
                    )
                }
                .size(previewWidth, previewHeight)
                .clip(RoundedCornerShape(16.dp))
                .pointerInput(maxX, maxY) { detectLocalPreviewDrag(maxX, maxY, normalizedX, normalizedY) },
        )
        // Keyed on Unit, so its onDispose runs once, when the preview leaves composition, for
        // example when video is turned off.
        DisposableEffect(Unit) { LocalVideoViewDisposable() }
    }
}

/** People the current user may invite, each row marking who is already in the call (at most 8). */
@Composable
private fun CallInviteList(
    session: ChatCallSession,
    currentUserId: String,
    currentUsername: String,
    callsApi: BackendCallsApi,
    scope: kotlinx.coroutines.CoroutineScope,
    context: android.content.Context,
    onClose: () -> Unit,
) {
    // Both lists are keyed by callId, so a new call starts empty.
    var candidates by remember(session.callId) { mutableStateOf<List<CallInviteCandidate>>(emptyList()) }
    // The poll assigns a new set each time rather than adding to the held one, since only a new
    // value that differs from the old is what makes Compose recompose.
    var inCallIds by remember(session.callId) { mutableStateOf(LinkedHashSet<String>()) }
    // Candidates load once per call; a failed request leaves the list empty and is not retried.
    LaunchedEffect(session.callId) {
        candidates = callsApi.getInviteCandidates(currentUserId).getOrNull().orEmpty()
    }
    // A separate effect, so the endless poll does not hold up the candidate load. It runs every 2
    // s until the overlay closes or callId changes; a failed request keeps the last set, and ids
    // are trimmed before they are stored.
    LaunchedEffect(session.callId) {
        while (true) {
            callsApi.getParticipants(session.callId).onSuccess { participants ->
                inCallIds = LinkedHashSet(participants.map { it.userId.trim() })
            }
            delay(2000)
        }
    }
    // The nearly opaque dark surface fills the screen over the call, hiding the call controls
    // while the list is open.
    Surface(
        modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        color = Color(0xF0101820),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = "Пригласить в звонок", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                TextButton(onClick = onClose) { Text("Закрыть") }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The row is built inside the item from the list read there: the count comes from the state
                // at measure time, which a row holder built before the list loaded would not hold yet.
                items(candidates.size) { index ->
                    CallInviteCandidateItem(
                        candidates,
                        inCallIds,
                        scope,
                        callsApi,
                        session,
                        currentUserId,
                        currentUsername,
                        context,
                    )(this, index)
                }
            }
        }
    }
}

@Composable
private fun CallRoundButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    // A 58dp circle; the clip comes before background and clickable, so both the fill and the
    // press ripple are drawn round.
    Box(
        modifier = Modifier
            .size(58.dp)
            .clip(CircleShape)
            .background(color)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label goes to contentDescription, since these buttons show no text of their own.
        Icon(imageVector = icon, contentDescription = label, tint = Color.White, modifier = Modifier.size(26.dp))
    }
}
