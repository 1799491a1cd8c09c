/*
 * Each gesture event multiplies the stored zoom by the event's factor and clamps it to 1–4. It
 * then limits panning to how far the scaled image overflows the viewport on each side.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pinch-zoom and pan for the image viewer; the pan is clamped so the zoomed image stays inside the viewport. */
internal suspend fun PointerInputScope.chatImageViewerTransformGestures(
    viewportWidthPx: Float,
    viewportHeightPx: Float,
    zoomScale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
) {
    detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
        val newZoom = (zoomScale.value * zoom).coerceIn(1f, 4f)
        val zAny = newZoom - 1f
        // Example: a 1000 px viewport at zoom 2 gives maxOx = 1000 × 1 / 2 = 500.
        val maxOx = (viewportWidthPx * zAny / 2f).coerceAtLeast(0f)
        val maxOy = (viewportHeightPx * zAny / 2f).coerceAtLeast(0f)
        zoomScale.value = newZoom
        // Near 1x, the zoom snaps to exactly 1 and the offsets reset, recentring the image.
        if (newZoom <= 1.01f) {
            zoomScale.value = 1f
            offsetX.value = 0f
            offsetY.value = 0f
        } else {
            offsetX.value = (offsetX.value + pan.x).coerceIn(-maxOx, maxOx)
            offsetY.value = (offsetY.value + pan.y).coerceIn(-maxOy, maxOy)
        }
    }
}
