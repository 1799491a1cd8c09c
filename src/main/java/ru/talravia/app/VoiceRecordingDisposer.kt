/*
 * Tears down voice recording and related capture state when the owning Compose effect leaves
 * composition. The recorder is released, its file is deleted, and every flag, timer and dialog
 * value is restored to its idle value.
 */
package ru.talravia.app

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import java.io.File

// Cleanup on exit from DisposableEffect.
internal class VoiceRecordingDisposer(
    private val scope: DisposableEffectScope,
    private val activeVoiceRecorder: androidx.compose.runtime.MutableState<MediaRecorder?>,
    private val activeVoiceFile: androidx.compose.runtime.MutableState<File?>,
    private val isVoiceRecording: androidx.compose.runtime.MutableState<Boolean>,
    private val isVoiceRecordingLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val isVoiceRecordingPaused: androidx.compose.runtime.MutableState<Boolean>,
    private val voiceRecordingStartedAtMs: androidx.compose.runtime.MutableState<Long?>,
    private val voiceRecordingAccumulatedMs: androidx.compose.runtime.MutableState<Long>,
    private val voiceRecordingDurationSec: androidx.compose.runtime.MutableState<Long>,
    private val pendingMicStartAfterPermission: androidx.compose.runtime.MutableState<Boolean>,
    private val pendingLocationSendAfterPermission: androidx.compose.runtime.MutableState<Boolean>,
    private val showVideoCircleCameraStage: androidx.compose.runtime.MutableState<Boolean>,
    private val videoCircleDragDelta: androidx.compose.runtime.MutableState<androidx.compose.ui.geometry.Offset>,
    private val deniedPermissionDialog: androidx.compose.runtime.MutableState<String?>,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching keeps a failing release from aborting the rest of the reset. The recorder is
        // released before its output file is deleted.
        runCatching { activeVoiceRecorder.value?.release() }
        activeVoiceRecorder.value = null
        // The result of delete is ignored, so the reference is cleared even if the file stays on
        // disk.
        activeVoiceFile.value?.delete()
        activeVoiceFile.value = null
        isVoiceRecording.value = false
        isVoiceRecordingLocked.value = false
        isVoiceRecordingPaused.value = false
        // All three timing values are reset together, so none of them carries over from the
        // discarded recording.
        voiceRecordingStartedAtMs.value = null
        voiceRecordingAccumulatedMs.value = 0L
        voiceRecordingDurationSec.value = 0L
        // Pending permission follow-ups, the video circle stage and its drag offset, and any
        // denied-permission dialog are cleared as well.
        pendingMicStartAfterPermission.value = false
        pendingLocationSendAfterPermission.value = false
        showVideoCircleCameraStage.value = false
        videoCircleDragDelta.value = androidx.compose.ui.geometry.Offset.Zero
        deniedPermissionDialog.value = null
    }
}
