package ru.talravia.app

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Double tap toggles between 2x zoom and the original size; resetting the zoom also recenters the image.
internal suspend fun PointerInputScope.detectChatImageTaps(
    zoomScale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
) {
    // Any scale above 1f counts as zoomed, not only 2f, so a double tap resets from every zoom
    // level.
    detectTapGestures(
        onDoubleTap = { _ ->
            if (zoomScale.value > 1f) {
                zoomScale.value = 1f
                offsetX.value = 0f
                offsetY.value = 0f
            } else {
                // Zooming in keeps the current offsets.
                zoomScale.value = 2f
            }
        },
    )
}
