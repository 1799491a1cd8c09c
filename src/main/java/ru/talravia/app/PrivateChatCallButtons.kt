/*
 * Runs the private chat's call controls. A tap first stores what to run in a pending state, then
 * either runs it at once or asks for permissions and lets the launcher callback run it. Outgoing
 * and answered calls are launched in a long-lived Main-dispatcher scope and hand their sessions to
 * the shared overlay. A collector clears the local session when the overlay's session differs from
 * it. A loop polls the server every two seconds to show or hide the incoming-call dialog, and
 * banner text set by the call helpers is turned into an action alert.
 */
package ru.talravia.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Videocam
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
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi

/**
 * The call side of a private chat's header: the voice and video call buttons, and the incoming
 * call of this chat (read from the chat's call state while the chat is open) with its answer and
 * decline buttons. The microphone (and for video the camera) is asked for before a call starts or
 * is answered. The call itself is drawn by [GlobalCallOverlayHost].
 */
@Composable
internal fun PrivateChatCallButtons(
    currentUserId: String,
    chatId: String,
    peerUserId: String,
    peerHandle: String,
    peerAvatarUrl: String?,
    currentUsername: String,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
) {
    // The context serves the permission checks and is handed to the call helpers.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Both APIs are built once per composition against the active endpoints.
    val callsApi = remember { BackendCallsApi(BackendEndpoints.active, false) }
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    // The call helpers set this, and the overlay collector below clears it.
    val activeCallSession = remember { mutableStateOf<ChatCallSession?>(null) }
    val isCallScreenVisible = remember { mutableStateOf(false) }
    // The call helpers write this; the block at the end turns it into an alert and empties it.
    val callBannerText = remember { mutableStateOf("") }
    val incomingCallOffer = remember { mutableStateOf<IncomingCallOffer?>(null) }
    // Keyed by the parameter, so a new handle replaces the state. The helpers receive the state
    // itself and may write to it.
    val peerHandleState = remember(peerHandle) { mutableStateOf(peerHandle) }
    val peerAvatarUrlState = remember(peerAvatarUrl) { mutableStateOf(peerAvatarUrl.orEmpty()) }
    val currentUsernameState = remember(currentUsername) { mutableStateOf(currentUsername) }
    // What to run once the permissions are granted: a call (true for video) or the answer.
    val pendingOutgoingVideo = remember { mutableStateOf<Boolean?>(null) }
    // The offer to answer once permissions are granted. It is set by the answer button before the
    // permission check.
    val pendingAccept = remember { mutableStateOf<IncomingCallOffer?>(null) }

    // A call that was started finishes starting when the chat closes: the overlay outlives the chat.
    val callScope = remember { CoroutineScope(Dispatchers.Main) }
    // The call runs in callScope rather than the composition scope, so leaving the chat does not
    // cancel it.
    fun startOutgoing(isVideo: Boolean) = callScope.launch {
        privateChatOpenOutgoingCall(
            isVideo, currentUserId, chatId, peerUserId, callsApi, context, activeCallSession, isCallScreenVisible,
            currentUsernameState, userApi, actionAlertContent, peerHandleState, peerAvatarUrlState, callBannerText,
        )
    }
    // Answering is launched in the same long-lived scope as an outgoing call.
    fun accept(offer: IncomingCallOffer) = callScope.launch {
        privateChatAcceptIncomingCall(
            offer, currentUserId, callsApi, chatId, context, peerHandleState, peerAvatarUrlState, incomingCallOffer,
            activeCallSession, isCallScreenVisible, currentUsernameState, callBannerText, actionAlertContent,
        )
    }
    // The result callback reads both pending values, then clears them before acting, so a later
    // result cannot replay them.
    val permissionsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        val video = pendingOutgoingVideo.value
        val offer = pendingAccept.value
        pendingOutgoingVideo.value = null
        pendingAccept.value = null
        // Any denied permission shows one alert, and neither the call nor the answer runs.
        if (granted.values.any { !it }) {
            actionAlertContent.value = buildActionAlertContent("Разреши доступ к микрофону и камере для звонков")
        } else if (video != null) {
            // An outgoing call is checked first, so if both were pending it wins over answering.
            startOutgoing(video)
        } else if (offer != null) {
            accept(offer)
        }
    }
    // This runs the action at once when everything is already granted. Otherwise it asks only for
    // what is missing and leaves the action to the launcher callback.
    fun withPermissions(isVideo: Boolean, run: () -> Unit) {
        // The microphone is always needed, and the camera only for video. For example, a video
        // call with the microphone already granted requests only CAMERA.
        val needed = listOfNotNull(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA.takeIf { isVideo })
            .filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (needed.isNotEmpty()) {
            // Returns without running: the callback picks the action up from the pending state the
            // caller set.
            permissionsLauncher.launch(needed.toTypedArray())
            return
        }
        // Both pending values are cleared before running directly, so a later permission result
        // cannot start the action again.
        pendingOutgoingVideo.value = null
        pendingAccept.value = null
        run()
    }

    // The chat's call ends where the overlay lets it go: a hang-up anywhere, the peer's decline, the ended push.
    LaunchedEffect(Unit) {
        // This runs for as long as the composable lives. Any overlay state whose session id
        // differs from the local one, including a null overlay, clears the local session. For
        // example, overlay null and local session X means null ≠ X, so it is cleared.
        TalraviaGlobalCallOverlay.state.collect { if (it?.session?.callId != activeCallSession.value?.callId) activeCallSession.value = null }
    }
    // An invite to this chat shows while its state stays "ringing" for the current user.
    LaunchedEffect(chatId, currentUserId) {
        // The loop never ends on its own. It is cancelled when chatId or currentUserId changes or
        // the composable leaves.
        while (true) {
            // A failed request gives null, which hides any dialog on this pass.
            val state = callsApi.getCallState(chatId).getOrNull()
            // Status is trimmed and lowercased before the compare. The callee must be the current
            // user, the request must not be marked ended, and no overlay may be showing.
            val ringingForMe = state != null && state.status.trim().lowercase() == "ringing" &&
                state.calleeId == currentUserId && !CallPushState.isMarkedEnded(state.requestId) &&
                TalraviaGlobalCallOverlay.state.value == null
            incomingCallOffer.value = if (ringingForMe) {
                // ringingForMe being true implies state is not null here.
                IncomingCallOffer(chatId, state!!.requestId, state.channelId, state.callerId, state.callType)
            } else {
                null
            }
            // The two-second wait sets how soon a dialog appears, or goes once the status changes.
            delay(2000)
        }
    }

    Row {
        // The pending value is set before the permission check, for the case where the launcher
        // callback has to run the call.
        IconButton(onClick = { pendingOutgoingVideo.value = false; withPermissions(false) { startOutgoing(false) } }) {
            Icon(Icons.Outlined.Call, contentDescription = "Аудиозвонок")
        }
        IconButton(onClick = { pendingOutgoingVideo.value = true; withPermissions(true) { startOutgoing(true) } }) {
            Icon(Icons.Outlined.Videocam, contentDescription = "Видеозвонок")
        }
    }

    val offer = incomingCallOffer.value
    if (offer != null) {
        // The call type is compared trimmed and lowercased; anything but "video" counts as a voice
        // call.
        val isVideo = offer.callType.trim().lowercase() == "video"
        // The empty onDismissRequest keeps the dialog up until answer, decline or a poll clears
        // the offer.
        AlertDialog(
            onDismissRequest = {},
            title = { Text(if (isVideo) "Входящий видеозвонок" else "Входящий звонок") },
            text = { Text("@" + peerHandle.ifBlank { offer.callerId }) },
            confirmButton = {
                TextButton(onClick = { pendingAccept.value = offer; withPermissions(isVideo) { accept(offer) } }) {
                    // Answering sets pendingAccept first, then runs accept directly or after
                    // permissions.
                    Text("Принять")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    scope.launch { declineIncomingCall(offer, callsApi, chatId, currentUserId, incomingCallOffer) }
                }) { Text("Отклонить") }
            },
        )
    }
    // Banner text is shown once: it is copied into the alert during composition and then emptied.
    if (callBannerText.value.isNotBlank()) {
        actionAlertContent.value = buildActionAlertContent(callBannerText.value)
        callBannerText.value = ""
    }
}
