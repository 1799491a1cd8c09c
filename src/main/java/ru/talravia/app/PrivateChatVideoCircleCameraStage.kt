/*
 * Shows the front camera's live preview as a 240 dp circle. It binds that preview and the caller's
 * video capture use case to the current lifecycle owner, and unbinds them when the view leaves or
 * the owner changes.
 */
package ru.talravia.app

import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The private chat's video-circle camera: the front camera's preview in a circle, bound with
 * [videoCapture] while shown; the ring turns red while [recorderState] is recording.
 */
@Composable
internal fun PrivateChatVideoCircleCameraStage(
    videoCapture: VideoCapture<Recorder>,
    recorderState: ChatVideoCircleRecorderState,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }
    // The view is remembered so recompositions keep drawing into the one surface that the Preview
    // use case feeds.
    val previewView = remember { PreviewView(context) }
    DisposableEffect(lifecycleOwner) {
        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
        runCatching {
            // get() blocks until the provider is ready, and runCatching swallows any failure, so a
            // failed bind leaves the circle blank instead of crashing.
            val provider = cameraProviderFuture.get()
            provider.unbindAll()
            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, videoCapture)
        }
        // The effect is keyed on lifecycleOwner, so a new owner first runs this unbind and then
        // binds again.
        onDispose { runCatching { cameraProviderFuture.get().unbindAll() } }
    }
    // The border color is read on each composition, so it turns red once recorderState is
    // Recording.
    AndroidView(
        factory = { previewView },
        modifier = modifier
            .size(240.dp)
            .clip(CircleShape)
            .border(3.dp, if (recorderState == ChatVideoCircleRecorderState.Recording) Color.Red else Color.White, CircleShape),
    )
}
