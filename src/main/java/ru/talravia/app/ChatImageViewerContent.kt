/*
 * Shows a full-screen image viewer inside a constrained box. The caller owns the zoom and offset
 * states. Two pointer-input handlers write those states from transform gestures and double taps,
 * and a graphics layer reads them to scale and move the image. A close button sits at the top, and
 * save plus optional forward buttons share the bottom row.
 */
package ru.talravia.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
internal fun BoxWithConstraintsScope.ChatImageViewerContent(
    imageUrl: String,
    zoomScale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>,
    onDismiss: () -> Unit,
    isSaving: Boolean,
    onSave: () -> Unit,
    canForward: Boolean,
    onForward: () -> Unit,
) {
    val density = LocalDensity.current
    // Box constraints are turned into pixels because translationX and translationY work in pixels,
    // and the transform handler gets these bounds.
    val maxWidthPx = with(density) { maxWidth.toPx() }
    val maxHeightPx = with(density) { maxHeight.toPx() }

    // Each pointerInput is keyed on the URL and box size, so its detector restarts with fresh
    // bounds when the image or the layout changes.
    val imageModifier = Modifier.fillMaxSize()
        .pointerInput(imageUrl, maxWidthPx, maxHeightPx) {
            chatImageViewerTransformGestures(maxWidthPx, maxHeightPx, zoomScale, offsetX, offsetY)
        }
        .pointerInput(imageUrl, maxWidthPx, maxHeightPx) {
            detectChatImageTaps(zoomScale, offsetX, offsetY)
        }
        .graphicsLayer {
            // Reading state inside the graphicsLayer block redraws only the layer on zoom or pan,
            // not the whole composable.
            scaleX = zoomScale.value
            scaleY = zoomScale.value
            translationX = offsetX.value
            translationY = offsetY.value
        }

    AsyncImage(
        model = imageUrl,
        contentDescription = "Просмотр изображения",
        modifier = imageModifier,
        contentScale = ContentScale.Fit,
    )

    val topModifier = Modifier.align(Alignment.TopStart)
        .statusBarsPadding()
        .padding(horizontal = 12.dp, vertical = 8.dp)
    Row(modifier = topModifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        ChatViewerActionButtonIOS(text = "Закрыть", enabled = true, onClick = onDismiss)
    }

    val bottomModifier = Modifier.align(Alignment.BottomCenter)
        .fillMaxWidth()
        .navigationBarsPadding()
        .padding(horizontal = 12.dp, vertical = 10.dp)
    Row(modifier = bottomModifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        val saveText = if (isSaving) "Сохранение..." else "Сохранить"
        // Both actions are disabled while a save runs, so neither can start during it.
        ChatViewerActionButtonIOS(text = saveText, enabled = !isSaving, onClick = onSave, modifier = Modifier.weight(1f))
        // Each button has weight 1, so a lone save button fills the row and two buttons split it
        // evenly.
        if (canForward) {
            ChatViewerActionButtonIOS(text = "Переслать", enabled = !isSaving, onClick = onForward, modifier = Modifier.weight(1f))
        }
    }
}
