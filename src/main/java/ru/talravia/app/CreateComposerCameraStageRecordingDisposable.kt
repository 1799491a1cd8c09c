/*
 * Cleans up camera recording when a Compose disposable effect ends: it stops any active Recording,
 * resets the shared recording flag and progress, and unbinds all use cases from the camera
 * provider.
 */
package ru.talravia.app

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.google.common.util.concurrent.ListenableFuture

internal class CreateComposerCameraStageRecordingDisposable(
  private val disposableEffectScope: DisposableEffectScope,
  private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
  private val activeRecording: MutableState<Recording?>,
  private val isRecording: MutableState<Boolean>,
  private val recordingProgress: MutableFloatState
) : DisposableEffectResult {
  override fun dispose() {
    // Any exception is swallowed here, and the steps after the failing one are skipped.
    runCatching {
      activeRecording.value?.stop()
      activeRecording.value = null
      isRecording.value = false
      recordingProgress.floatValue = 0f
      cameraProviderFuture.get().unbindAll()
    }
  }
}
