/*
 * Runs the full-screen incoming-call screen that a call push opens, along with the accept, decline
 * and hangup flows behind it. A CallPushPayload travels as Intent extras through putCallPayload
 * and readCallPayload into SystemCallActivityContent. That screen shows caller info and two
 * buttons until callSession is set, then switches to ChatCallScreen. Accepting first checks or
 * requests the microphone permission, and the camera permission for video. acceptCall then records
 * "accepted" on the backend, starts media and publishes the session to the global overlay and an
 * ongoing notification. Two loops close the screen: one watches the local ended marker every 250
 * ms, the other polls the backend call state every second.
 */
package ru.talravia.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.CallEnd
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import kotlin.math.abs

/**
 * Log tag for call push messages; nothing in this file uses it.
 */
private const val CALL_PUSH_LOG_TAG = "TALRAVIA-CallPush"

/**
 * Notification channel ids for ringing calls and for calls in progress; both are kept here as
 * constants.
 */
private const val CHANNEL_ID_CALL_INCOMING = "talravia_calls_incoming_v2"
private const val CHANNEL_ID_CALL_ONGOING = "talravia_calls_ongoing_v2"

/**
 * Intent action strings for opening, answering, declining and hanging up a call; the package-style
 * prefix keeps them apart from other apps' actions.
 */
private const val ACTION_CALL_OPEN = "ru.talravia.app.ACTION_CALL_OPEN"
private const val ACTION_CALL_ANSWER = "ru.talravia.app.ACTION_CALL_ANSWER"
private const val ACTION_CALL_DECLINE = "ru.talravia.app.ACTION_CALL_DECLINE"
private const val ACTION_CALL_HANGUP = "ru.talravia.app.ACTION_CALL_HANGUP"

/**
 * Extra keys shared by putCallPayload and readCallPayload; renaming one breaks reading of any
 * Intent written with the old key.
 */
private const val EXTRA_CHAT_ID = "extra_chat_id"
private const val EXTRA_CALL_ID = "extra_call_id"
private const val EXTRA_CHANNEL_ID = "extra_channel_id"
private const val EXTRA_CALLER_ID = "extra_caller_id"
private const val EXTRA_CALLEE_ID = "extra_callee_id"
private const val EXTRA_CALLER_NAME = "extra_caller_name"
private const val EXTRA_CALL_TYPE = "extra_call_type"

/**
 * Lowercase action names that count as ending a call. A Set lookup is exact, so a value must
 * already be trimmed and lowercased to match.
 */
internal val TERMINAL_CALL_ACTIONS = setOf(
    "end",
    "ended",
    "decline",
    "declined",
    "hangup",
    "cancel",
    "canceled",
    "cancelled",
)

/**
 * Backend call statuses after which the call cannot continue. The polling loop in
 * SystemCallActivityContent trims and lowercases the status before checking membership, so "Ended
 * " still matches.
 */
internal val TERMINAL_CALL_STATUSES = setOf(
    "ended",
    "declined",
    "not_answered",
    "missed",
    "failed",
    "canceled",
    "cancelled",
)

/**
 * Event names that mark a call as finished; like the other sets, matching is exact and
 * case-sensitive.
 */
internal val TERMINAL_CALL_EVENTS = setOf(
    "call_terminal",
    "call_end",
    "call_ended",
    "call_cancel",
    "call_canceled",
    "call_cancelled",
)

/**
 * Writes every payload field under its extra key and returns the same Intent, so it can be chained
 * inside an Intent builder expression.
 */
internal fun Intent.putCallPayload(payload: CallPushPayload): Intent {
    putExtra(EXTRA_CHAT_ID, payload.chatId)
    putExtra(EXTRA_CALL_ID, payload.callId)
    putExtra(EXTRA_CHANNEL_ID, payload.channelId)
    putExtra(EXTRA_CALLER_ID, payload.callerId)
    putExtra(EXTRA_CALLEE_ID, payload.calleeId)
    putExtra(EXTRA_CALLER_NAME, payload.callerName)
    putExtra(EXTRA_CALL_TYPE, payload.callType)
    return this
}

/**
 * Rebuilds a payload from extras. Missing extras become empty strings and every value is trimmed,
 * so whitespace-only values count as absent.
 */
internal fun Intent.readCallPayload(): CallPushPayload? {
    val chatId = getStringExtra(EXTRA_CHAT_ID).orEmpty().trim()
    val callId = getStringExtra(EXTRA_CALL_ID).orEmpty().trim()
    val channelIdRaw = getStringExtra(EXTRA_CHANNEL_ID).orEmpty().trim()
    val callerId = getStringExtra(EXTRA_CALLER_ID).orEmpty().trim()
    val calleeId = getStringExtra(EXTRA_CALLEE_ID).orEmpty().trim()
    val callerNameRaw = getStringExtra(EXTRA_CALLER_NAME).orEmpty().trim()
    val callTypeRaw = getStringExtra(EXTRA_CALL_TYPE).orEmpty().trim()
    // Call id and chat id are the only required fields; without either there is nothing to accept,
    // decline or poll, so the caller gets null.
    if (callId.isEmpty() || chatId.isEmpty()) return null
    // Example: chatId "17" with no channel extra gives channelId "chataudio17". A missing name
    // falls back to the app name literal, and a missing type falls back to "audio".
    val channelId = channelIdRaw.ifEmpty { "chataudio$chatId" }
    val callerName = callerNameRaw.ifEmpty { "TALRAVIA" }
    val callType = callTypeRaw.ifEmpty { "audio" }
    return CallPushPayload(
        chatId = chatId,
        callId = callId,
        channelId = channelId,
        callerId = callerId,
        calleeId = calleeId,
        callerName = callerName,
        callType = callType,
    )
}

/**
 * Looks only at the first configured locale. A null locale or a language other than "ru" gives
 * false, because the nullable equals returns false for null.
 */
private fun isRussianLocale(context: Context): Boolean {
    return context.resources.configuration.locales[0]
        ?.language
        .equals("ru", ignoreCase = true)
}

/**
 * Chooses between the two literal strings by the device's primary language. Every user-visible
 * string on this screen goes through it.
 */
internal fun callUiText(context: Context, en: String, ru: String): String {
    return if (isRussianLocale(context)) ru else en
}

// Stable notification id in the range 42000..50999 derived from the call id.
internal fun callNotificationId(callId: String): Int {
    // The remainder is taken before abs, so the value stays within -8999..8999 even for
    // Int.MIN_VALUE hashes. Example: a hash of -12345 gives -3345, then 3345, so the id is 45345.
    // Different call ids can collide.
    val base = (callId.hashCode() % 9000).let { abs(it) }
    return 42000 + base
}

/**
 * Screen for one incoming call. It holds the session, error text, avatar and username as Compose
 * state keyed by the payload ids, and runs several effects at once. Until callSession is set it
 * shows the ringing UI; once set it shows ChatCallScreen. onFinish is called from every exit path.
 */
@Composable
internal fun SystemCallActivityContent(
    payload: CallPushPayload,
    autoAnswer: Boolean,
    onFinish: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Chat ids under which the backend may keep the state of this call.
    val callStateChatIds = remember(payload.chatId, payload.callerId, payload.calleeId) {
        buildList {
            val incomingChatId = payload.chatId.trim()
            if (incomingChatId.isNotEmpty()) add(incomingChatId)
            val callerId = payload.callerId.trim()
            val calleeId = payload.calleeId.trim()
            // A direct chat may be stored under either "caller-callee" order. Example: chat "c1",
            // caller "5", callee "9" gives ["c1", "5-9", "9-5"]. distinct drops "5-9" if the chat
            // id already equals it.
            if (callerId.isNotEmpty() && calleeId.isNotEmpty()) {
                add("$callerId-$calleeId")
                add("$calleeId-$callerId")
            }
        }.distinct()
    }
    // Falls back to the callee id from the push when the stored session has no user id, so the
    // backend calls below always get some id.
    val currentUserId = remember(payload) {
        AppSessionStore.resolveCurrentUserId(context).ifBlank { payload.calleeId }
    }
    // Each API client is created once per composition and kept by remember, so it is not rebuilt
    // on recomposition.
    val callsApi = remember {
        BackendCallsApi(
            BackendEndpoints.active,
            false,
        )
    }
    val userApi = remember {
        BackendUserApi(
            BackendEndpoints.active,
            false,
        )
    }
    // Keyed on the caller or call id, so a different call resets these values instead of carrying
    // over the previous call's avatar, session or error.
    var callerAvatarUrl by remember(payload.callerId) { mutableStateOf<String?>(null) }
    var currentUsername by remember { mutableStateOf<String?>(null) }
    var callSession by remember(payload.callId) { mutableStateOf<ChatCallSession?>(null) }
    var callErrorText by remember(payload.callId) { mutableStateOf<String?>(null) }

    // When the global overlay already holds this call, for example after the user minimized it and
    // came back, the session is reused and shown expanded again. acceptCall is not run a second
    // time for it.
    LaunchedEffect(payload.callId) {
        val existingOverlay = TalraviaGlobalCallOverlay.state.value
        // Ids are compared after trimming on both sides, because the overlay session and the push
        // payload may differ only by whitespace.
        if (existingOverlay != null && existingOverlay.session.callId.trim() == payload.callId.trim()) {
            callSession = existingOverlay.session
            if (currentUsername.isNullOrBlank()) {
                currentUsername = existingOverlay.currentUsername
            }
            TalraviaGlobalCallOverlay.show(
                session = existingOverlay.session,
                currentUserId = existingOverlay.currentUserId,
                currentUsername = existingOverlay.currentUsername,
                isExpanded = true,
            )
        }
    }

    // Result handler for the permission request made by acceptCallWithPermissions. It ignores the
    // result map and checks the permissions again, so a permission granted by other means also
    // counts.
    val callPermissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { result ->
        val hasGrantedAudio = hasMicrophonePermission(context)
        // An audio call needs only the microphone, so the camera check is skipped when the payload
        // is not video.
        val hasGrantedCamera = !payload.isVideo() || hasCameraPermission(context)
        if (hasGrantedAudio && hasGrantedCamera) {
            scope.launch {
                acceptCall(
                    payload = payload,
                    onFinish = onFinish,
                    currentUserId = currentUserId,
                    callsApi = callsApi,
                    context = context,
                    callerAvatarUrl = { callerAvatarUrl },
                    callErrorText = { callErrorText = it },
                    callSession = { callSession = it },
                    currentUsername = { currentUsername },
                )
            }
        } else {
            // When a permission is refused, the call is not answered and the screen stays open
            // with an error line that names what to allow.
            callErrorText = if (payload.isVideo()) {
                callUiText(
                    context = context,
                    en = "Allow camera and microphone to answer the video call",
                    ru = "Разреши доступ к камере и микрофону, чтобы принять видеозвонок",
                )
            } else {
                callUiText(
                    context = context,
                    en = "Allow microphone to answer the call",
                    ru = "Разреши доступ к микрофону, чтобы принять звонок",
                )
            }
        }
    }

    // Fetches caller and current user in one request. On failure both values stay null: the avatar
    // falls back to an icon and the username goes through as null.
    LaunchedEffect(payload.callerId, currentUserId) {
        userApi.getUsersByIds(listOf(payload.callerId, currentUserId), currentUserId)
            .getOrNull()?.let { users ->
                val byId = users.associateBy { it.id }
                // Looks up by id instead of list position, because the response order is not
                // relied on.
                callerAvatarUrl = byId[payload.callerId]?.avatarUrl
                currentUsername = byId[currentUserId]?.username
            }
    }

    // autoAnswer runs the same path as the Accept button, for example when the user tapped answer
    // outside this screen. The callSession check keeps an overlay session restored above from
    // being accepted twice.
    LaunchedEffect(autoAnswer, payload.callId) {
        if (autoAnswer && callSession == null) {
            acceptCallWithPermissions(
                scope = scope,
                launcher = callPermissionsLauncher,
                payload = payload,
                context = context,
                onFinish = onFinish,
                currentUserId = currentUserId,
                callsApi = callsApi,
                callerAvatarUrl = { callerAvatarUrl },
                callErrorText = { callErrorText = it },
                callSession = { callSession = it },
                currentUsername = { currentUsername },
            )
        }
    }

    // Local end signal, checked every 250 ms. declineCall, hangupCall and the backend poll all set
    // the marker through markEnded, so a call ended anywhere that sets it tears down media and the
    // overlay and closes this screen.
    LaunchedEffect(payload.callId) {
        while (true) {
            // The teardown order matters: the notification goes first, then media, then the
            // overlay entry for this call only. onFinish comes last, and the loop stops after it.
            if (CallPushState.isMarkedEnded(payload.callId)) {
                CallPushNotifier.cancelCall(context, payload.callId)
                TalraviaAgoraCallManager.endCall()
                TalraviaGlobalCallOverlay.clear(payload.callId)
                onFinish()
                break
            }
            delay(250)
        }
    }

    // Polls the backend call state and closes the screen once the call reached a terminal status.
    LaunchedEffect(payload.callId, callSession?.callId, callStateChatIds) {
        // Every candidate chat id is queried in turn, once per second. The effect restarts when
        // the session or the candidate list changes.
        while (true) {
            for (chatId in callStateChatIds) {
                // Failed requests and null states are skipped, and the next pass tries again. A
                // state only counts when its requestId equals this call id, so a newer call in the
                // same chat does not close this one.
                callsApi.getCallState(chatId).onSuccess { state ->
                    if (state != null && state.requestId.trim() == payload.callId.trim()) {
                        // Example: a status of " Missed " becomes "missed". That is in
                        // TERMINAL_CALL_STATUSES, so the call is marked ended locally and torn
                        // down. "accepted" or "ringing" leave the screen open.
                        val status = state.status.trim().lowercase()
                        if (status in TERMINAL_CALL_STATUSES) {
                            CallPushState.markEnded(payload.callId)
                            CallPushNotifier.cancelCall(context, payload.callId)
                            TalraviaAgoraCallManager.endCall()
                            TalraviaGlobalCallOverlay.clear(payload.callId)
                            onFinish()
                        }
                    }
                }
            }
            delay(1000)
        }
    }

    // Copied to a local val so the smart cast holds and the lambdas below capture this exact
    // session.
    val activeSession = callSession
    if (activeSession != null) {
        // Minimizing keeps the call running. The overlay is shown collapsed, the ongoing
        // notification is posted, and the main activity is brought to the front with CLEAR_TOP and
        // SINGLE_TOP before this screen finishes. Ending goes through hangupCall and tells the
        // other side.
        ChatCallScreen(
            session = activeSession,
            currentUserId = currentUserId,
            currentUsername = currentUsername,
            callsApi = callsApi,
            onMinimize = {
                TalraviaGlobalCallOverlay.show(
                    session = activeSession,
                    currentUserId = currentUserId,
                    currentUsername = currentUsername,
                    isExpanded = false,
                )
                CallPushNotifier.showOngoing(context, payload)
                context.startActivity(
                    Intent(context, MainActivity::class.java).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP,
                    ),
                )
                onFinish()
            },
            onEnd = {
                scope.launch {
                    hangupCall(
                        payload = payload,
                        callsApi = callsApi,
                        currentUserId = currentUserId,
                        context = context,
                        onFinish = onFinish,
                        callSession = { callSession = it },
                        notifyPeers = true,
                    )
                }
            },
        )
    } else Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080B10)),
    ) {
        // Gradient layer drawn over the solid dark base; the content column sits on top of both.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color(0xFF1B2634),
                            Color(0xFF111923),
                            Color(0xFF080B10),
                        ),
                    ),
                ),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "TALRAVIA",
                color = Color(0xFF9AAEC4),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            // The two weighted spacers split the free height evenly, which centers the avatar and
            // the text block between the top label and the buttons.
            Spacer(modifier = Modifier.weight(1f))
            IncomingCallerAvatar(
                avatarUrl = callerAvatarUrl,
                isVideo = payload.isVideo(),
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = payload.callerName,
                color = Color.White,
                fontSize = 30.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = if (payload.isVideo()) {
                    callUiText(
                        context = context,
                        en = "Incoming video call",
                        ru = "Входящий видеозвонок",
                    )
                } else {
                    callUiText(
                        context = context,
                        en = "Incoming call",
                        ru = "Входящий звонок",
                    )
                },
                color = Color(0xFFD0DBE8),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
            )
            // Read into a local so the smart cast from the null-or-blank check applies; the error
            // line appears only after a failed accept attempt.
            val errorText = callErrorText
            if (!errorText.isNullOrBlank()) {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = errorText,
                    color = Color(0xFFFFA0A0),
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // Decline sits on the left and Accept on the right, spread evenly across the full
            // width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
            ) {
                // Declining reports to the backend first and then closes; see declineCall for the
                // order of steps.
                IncomingCallActionButton(
                    icon = Icons.Outlined.CallEnd,
                    label = callUiText(
                        context = context,
                        en = "Decline",
                        ru = "Отклонить",
                    ),
                    color = Color(0xFFE53935),
                    onClick = {
                        scope.launch {
                            declineCall(
                                payload = payload,
                                callsApi = callsApi,
                                currentUserId = currentUserId,
                                context = context,
                                onFinish = onFinish,
                            )
                        }
                    },
                )
                // The icon follows the call type: a camera for video and a handset for audio.
                IncomingCallActionButton(
                    icon = if (payload.isVideo()) Icons.Outlined.Videocam else Icons.Outlined.Call,
                    label = callUiText(
                        context = context,
                        en = "Accept call",
                        ru = "Принять вызов",
                    ),
                    color = Color(0xFF24A05A),
                    onClick = {
                        acceptCallWithPermissions(
                            scope = scope,
                            launcher = callPermissionsLauncher,
                            payload = payload,
                            context = context,
                            onFinish = onFinish,
                            currentUserId = currentUserId,
                            callsApi = callsApi,
                            callerAvatarUrl = { callerAvatarUrl },
                            callErrorText = { callErrorText = it },
                            callSession = { callSession = it },
                            currentUsername = { currentUsername },
                        )
                    },
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Answers the call. It exits early if the call already ended, then builds the session and sets the
 * backend state to "accepted" before sending the accepted signal. Only after that does it start
 * media. The results of the two backend calls are not checked.
 */
private suspend fun acceptCall(
    payload: CallPushPayload,
    onFinish: () -> Unit,
    currentUserId: String,
    callsApi: BackendCallsApi,
    context: Context,
    callerAvatarUrl: () -> String?,
    callErrorText: (String?) -> Unit,
    callSession: (ChatCallSession?) -> Unit,
    currentUsername: () -> String?,
) {
    // A call that ended while the screen was ringing or while waiting for permissions is closed,
    // not answered.
    if (CallPushState.isMarkedEnded(payload.callId)) {
        onFinish()
        return
    }

    // Called only after isMarkedEnded has returned false for this call id, before any backend call
    // is made.
    CallPushState.consumeEnded(payload.callId)

    val session = buildIncomingCallSession(
        signal = IncomingCallOffer(
            chatId = payload.chatId,
            callId = payload.callId,
            channelId = payload.channelId,
            callerId = payload.callerId,
            callType = payload.callType,
        ),
        currentUserId = currentUserId,
        callerName = payload.callerName,
        callerAvatarUrl = callerAvatarUrl(),
        isOutgoing = false,
    )

    // calleeId is this device's user, not the callee from the push, so the accepted state names
    // whoever actually answered.
    callsApi.setCallState(
        chatId = payload.chatId,
        requestId = payload.callId,
        channelId = payload.channelId,
        callerId = payload.callerId,
        calleeId = currentUserId,
        status = "accepted",
        callType = payload.callType,
    )
    callsApi.sendAccepted(
        chatId = payload.chatId,
        callId = payload.callId,
        callerId = payload.callerId,
        calleeId = currentUserId,
        channelId = payload.channelId,
        callType = payload.callType,
    )
    // Media uses the application context, so it is not tied to this activity. Video calls start
    // with the camera on and prefer the speaker; audio calls do neither.
    val startResult = TalraviaAgoraCallManager.startCall(
        context = context.applicationContext,
        callsApi = callsApi,
        channelId = session.channelId,
        callId = session.callId,
        userId = currentUserId,
        preferSpeaker = session.isVideo,
        startWithVideo = session.isVideo,
        isOutgoing = false,
    )
    // On failure the error text is set and the screen closes at once. The session is not
    // published, so no overlay or ongoing notification appears.
    startResult.exceptionOrNull()?.let { error ->
        callErrorText(
            callUiText(
                context = context,
                en = "Call error: ${error.message ?: "unknown"}",
                ru = "Ошибка звонка: ${error.message ?: "неизвестно"}",
            ),
        )
        onFinish()
    }
    // Setting callSession switches this screen to ChatCallScreen. The overlay is shown expanded
    // because the call screen is in front.
    if (startResult.isSuccess) {
        callSession(session)
        TalraviaGlobalCallOverlay.show(
            session = session,
            currentUserId = currentUserId,
            currentUsername = currentUsername(),
            isExpanded = true,
        )
        CallPushNotifier.showOngoing(context, payload)
    }
}

/**
 * Both checks compare the result of checkSelfPermission with PERMISSION_GRANTED.
 */
private fun hasMicrophonePermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.RECORD_AUDIO,
    ) == PackageManager.PERMISSION_GRANTED
}

private fun hasCameraPermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.CAMERA,
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Same rule as the launcher callback: video needs both camera and microphone, audio needs only the
 * microphone.
 */
private fun hasRequiredCallPermissions(
    payload: CallPushPayload,
    context: Context,
): Boolean {
    return if (payload.isVideo()) {
        hasCameraPermission(context) && hasMicrophonePermission(context)
    } else {
        hasMicrophonePermission(context)
    }
}

/**
 * Accepts at once when the permissions are already held. Otherwise it only starts the system
 * request and returns; the launcher's result handler in SystemCallActivityContent then runs
 * acceptCall or shows the error.
 */
private fun acceptCallWithPermissions(
    scope: CoroutineScope,
    launcher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    payload: CallPushPayload,
    context: Context,
    onFinish: () -> Unit,
    currentUserId: String,
    callsApi: BackendCallsApi,
    callerAvatarUrl: () -> String?,
    callErrorText: (String?) -> Unit,
    callSession: (ChatCallSession?) -> Unit,
    currentUsername: () -> String?,
) {
    // acceptCall suspends on network calls, so it runs in the composition's coroutine scope
    // instead of the click handler.
    if (hasRequiredCallPermissions(payload = payload, context = context)) {
        scope.launch {
            acceptCall(
                payload = payload,
                onFinish = onFinish,
                currentUserId = currentUserId,
                callsApi = callsApi,
                context = context,
                callerAvatarUrl = callerAvatarUrl,
                callErrorText = callErrorText,
                callSession = callSession,
                currentUsername = currentUsername,
            )
        }
        return
    }
    // Only the permissions this call type needs are requested; an audio call never asks for the
    // camera.
    launcher.launch(
        if (payload.isVideo()) {
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
            )
        } else {
            arrayOf(Manifest.permission.RECORD_AUDIO)
        },
    )
}

/**
 * Rejects a ringing call. It sends the declined signal and sets the backend state to "declined",
 * then marks the call ended locally, cancels the notification, stops media and clears the overlay.
 * onFinish comes last.
 */
internal suspend fun declineCall(
    payload: CallPushPayload,
    callsApi: BackendCallsApi,
    currentUserId: String,
    context: Context,
    onFinish: () -> Unit,
) {
    callsApi.sendDeclined(
        chatId = payload.chatId,
        callId = payload.callId,
        callerId = payload.callerId,
        calleeId = currentUserId,
        callType = payload.callType,
    )
    callsApi.setCallState(
        chatId = payload.chatId,
        requestId = payload.callId,
        status = "declined",
    )
    // Marking ended makes a later acceptCall for this id finish without answering, and stops the
    // 250 ms loop in SystemCallActivityContent.
    CallPushState.markEnded(payload.callId)
    CallPushNotifier.cancelCall(context, payload.callId)
    TalraviaAgoraCallManager.endCall()
    TalraviaGlobalCallOverlay.clear(payload.callId)
    onFinish()
}

/**
 * Leaves an active call. Local media, the overlay and the session are torn down before any network
 * call, so the UI stops right away whatever the backend does.
 */
internal suspend fun hangupCall(
    payload: CallPushPayload,
    callsApi: BackendCallsApi,
    currentUserId: String,
    context: Context,
    onFinish: () -> Unit,
    callSession: (ChatCallSession?) -> Unit,
    notifyPeers: Boolean,
) {
    // Clearing callSession to null switches SystemCallActivityContent back to the incoming layout
    // until onFinish closes it.
    TalraviaAgoraCallManager.endCall()
    TalraviaGlobalCallOverlay.clear(payload.callId)
    callSession(null)
    // This participant always leaves, whether or not peers are notified.
    callsApi.leaveParticipant(
        requestId = payload.callId,
        chatId = payload.chatId,
        userId = currentUserId,
    )
    // Without notifyPeers, no ended signal is sent and the backend state is not changed; only the
    // local marker and the notification are updated before closing.
    if (!notifyPeers) {
        CallPushState.markEnded(payload.callId)
        CallPushNotifier.cancelCall(context, payload.callId)
        onFinish()
        return
    }
    // endedById and calleeId are both the current user, which records who hung up. The backend
    // state is then set to "ended", which the other side's poll treats as terminal.
    callsApi.sendEnded(
        chatId = payload.chatId,
        callId = payload.callId,
        callerId = payload.callerId,
        calleeId = currentUserId,
        callType = payload.callType,
        endedById = currentUserId,
    )
    callsApi.setCallState(
        chatId = payload.chatId,
        requestId = payload.callId,
        status = "ended",
    )
    CallPushState.markEnded(payload.callId)
    CallPushNotifier.cancelCall(context, payload.callId)
    onFinish()
}

/**
 * Round avatar. Blank or null URLs show a call-type icon instead, which also covers the time
 * before the user request returns.
 */
@Composable
private fun IncomingCallerAvatar(
    avatarUrl: String?,
    isVideo: Boolean,
) {
    Box(
        modifier = Modifier
            .size(126.dp)
            .clip(CircleShape)
            .background(Color(0x33202C39)),
        contentAlignment = Alignment.Center,
    ) {
        // Crop fills the circle without distortion; the clip on the Box trims the corners.
        if (!avatarUrl.isNullOrBlank()) {
            AsyncImage(
                model = avatarUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Icon(
                imageVector = if (isVideo) Icons.Outlined.Videocam else Icons.Outlined.Call,
                contentDescription = null,
                modifier = Modifier.size(52.dp),
                tint = Color.White,
            )
        }
    }
}

/**
 * Round colored button with its label below. The label also serves as the icon's content
 * description for accessibility.
 */
@Composable
private fun IncomingCallActionButton(
    icon: ImageVector,
    label: String,
    color: Color,
    onClick: () -> Unit,
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The clip comes before clickable, so the touch ripple stays inside the circle.
        Surface(
            modifier = Modifier
                .size(76.dp)
                .clip(CircleShape)
                .clickable(onClick = onClick),
            shape = CircleShape,
            color = color,
            shadowElevation = 10.dp,
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(34.dp),
                    tint = Color.White,
                )
            }
        }
        Text(
            text = label,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
