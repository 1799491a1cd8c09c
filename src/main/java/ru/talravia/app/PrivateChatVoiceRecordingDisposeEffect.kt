/*
 * Resets voice-recording, permission-prompt and call state when the chat screen's disposable
 * effect ends. dispose releases any active MediaRecorder, deletes its file and clears pending
 * permission follow-ups. It then decides whether an active call session outlives the screen: if
 * the call manager reports a live call, the session is handed to the global overlay; otherwise
 * that session's overlay entry is cleared. Local call state is cleared in both cases.
 */
package ru.talravia.app

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import java.io.File

class PrivateChatVoiceRecordingDisposeEffect(
    private val scope: DisposableEffectScope,
    private val currentUserId: String,
    private val activeVoiceRecorder: MutableState<MediaRecorder?>,
    private val activeVoiceFile: MutableState<File?>,
    private val isVoiceRecording: MutableState<Boolean>,
    private val isVoiceRecordingLocked: MutableState<Boolean>,
    private val isVoiceRecordingPaused: MutableState<Boolean>,
    private val voiceRecordingStartedAtMs: MutableState<Long?>,
    private val voiceRecordingAccumulatedMs: MutableState<Long>,
    private val voiceRecordingDurationSec: MutableState<Long>,
    private val pendingLocationSendAfterPermission: MutableState<Boolean>,
    private val showVideoCircleCameraStage: MutableState<Boolean>,
    private val videoCircleDragDelta: MutableState<Offset>,
    private val pendingOutgoingCallAfterPermission: MutableState<Pair<String, CallType>?>,
    private val pendingIncomingCallAcceptAfterPermission: MutableState<ChatRealtimeEvent.IncomingCall?>,
    private val pendingCallPermissionType: MutableState<CallType?>,
    private val pendingCallPermissionFeature: MutableState<String>,
    private val deniedPermissionDialog: MutableState<DeniedPermissionAlert?>,
    private val activeCallSession: MutableState<ChatCallSession?>,
    private val currentUsername: MutableState<String>,
    private val isCallScreenVisible: MutableState<Boolean>,
    private val incomingCallOffer: MutableState<ChatRealtimeEvent.IncomingCall?>
) : DisposableEffectResult {

    override fun dispose() {
                    // release is wrapped in runCatching so a recorder that throws cannot abort
                    // dispose and skip the resets below.
                    runCatching {
                        activeVoiceRecorder.value?.release()
                    }
                    activeVoiceRecorder.value = null
                    // Deleting the file means a recording still in progress when the screen leaves
                    // is discarded.
                    activeVoiceFile.value?.delete()
                    activeVoiceFile.value = null
                    isVoiceRecording.value = false
                    isVoiceRecordingLocked.value = false
                    isVoiceRecordingPaused.value = false
                    voiceRecordingStartedAtMs.value = null
                    // Both duration counters return to zero so the next recording's timer starts
                    // from nothing.
                    voiceRecordingAccumulatedMs.value = 0L
                    voiceRecordingDurationSec.value = 0L
                    pendingLocationSendAfterPermission.value = false
                    showVideoCircleCameraStage.value = false
                    videoCircleDragDelta.value = Offset.Zero
                    pendingOutgoingCallAfterPermission.value = null
                    pendingIncomingCallAcceptAfterPermission.value = null
                    pendingCallPermissionType.value = null
                    pendingCallPermissionFeature.value = ""
                    deniedPermissionDialog.value = null
                    // The session is read before activeCallSession is nulled further down, so the
                    // handoff decision still sees it.
                    val session = activeCallSession.value
                    val agoraState = TalraviaAgoraCallManager.state.value
                    // Any single signal counts as live: connecting, in call, a remote uid present,
                    // or a connect time set; e.g. a connect time with no remote uids still counts.
                    val hasLiveCall =
                        agoraState.isConnecting ||
                            agoraState.isInCall ||
                            agoraState.remoteUids.isNotEmpty() ||
                            agoraState.connectedAtMs != null
                    // A call still in progress moves to the global overlay when the chat screen goes away
                    if (session != null && hasLiveCall) {
                        TalraviaGlobalCallOverlay.show(
                            session,
                            currentUserId,
                            currentUsername.value,
                            false
                        )
                    } else {
                        if (session != null) {
                            // With a session but no live call, only that call's overlay entry is
                            // cleared, found by its callId.
                            TalraviaGlobalCallOverlay.clear(session.callId)
                        }
                    }
                    // These resets run after the overlay decision in either branch.
                    activeCallSession.value = null
                    isCallScreenVisible.value = false
                    incomingCallOffer.value = null
    }
}
