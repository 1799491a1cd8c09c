/*
 * Shows a photo in a rounded box that keeps the image's aspect ratio, and lets the user paint
 * freehand strokes over it. The box reports its measured pixel size into the shared width and
 * height states. Touch handling is delegated to detectComposerDrawStrokes, which receives the
 * active point list, the committed strokes, and the color and width states. The canvas repaints
 * from those same states, so any change to them redraws the overlay.
 */
package ru.talravia.app

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp

/**
 * Implements the content lambda type of BoxWithConstraints, so an instance can be passed directly
 * as that block's content.
 */
internal class DrawEditorBoxContent(
    private val ratio: Float,
    private val canvasWidthPx: MutableState<Float>,
    private val canvasHeightPx: MutableState<Float>,
    private val imageBitmap: ImageBitmap,
    private val sourceBitmap: Bitmap,
    private val activeStrokePoints: MutableState<List<Offset>>,
    private val strokes: MutableState<List<ComposerDrawStroke>>,
    private val activeColor: MutableState<Color>,
    private val activeStrokeWidthPx: MutableState<Float>,
) : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(
        scope: BoxWithConstraintsScope,
    ) {
        // Fill height when the available box is wider than the image ratio, otherwise fill width.
        val aspectModifier = if ((scope.maxHeight.value <= 0f) || ((scope.maxWidth.value / scope.maxHeight.value) > ratio)) {
            // A zero or negative maxHeight takes this branch before the ratio test matters.
            // Example: ratio 1.5 in a 400x200 dp box gives 400/200 = 2 > 1.5, so the height is
            // filled and the box becomes 300x200.
            Modifier
                .fillMaxHeight()
                .aspectRatio(ratio)
        } else {
            // Example: ratio 1.5 in a 300x400 dp box gives 0.75, which is not above 1.5, so the
            // width is filled and the box becomes 300x200.
            Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
        }
        // The image and canvas both fill this clipped box, so the pixel size recorded in
        // onSizeChanged is the area both of them cover.
        Box(
            modifier = aspectModifier
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFF101113))
                .onSizeChanged { size ->
                    canvasWidthPx.value = size.width.toFloat()
                    canvasHeightPx.value = size.height.toFloat()
                },
        ) {
            // FillBounds stretches the bitmap to the box's exact bounds, so the image and the
            // stroke canvas share one coordinate area.
            Image(
                bitmap = imageBitmap,
                contentDescription = "Фото для рисования",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
            )

            // The pointerInput keys restart the gesture coroutine whenever the bitmap, color or
            // width changes, so the detector always works with the current values.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(
                        sourceBitmap,
                        activeColor.value,
                        activeStrokeWidthPx.value,
                    ) {
                        detectComposerDrawStrokes(activeStrokePoints, strokes, activeColor, activeStrokeWidthPx)
                    },
            ) {
                // Committed strokes are drawn first, so the stroke in progress appears on top of
                // them.
                strokes.value.forEach { stroke ->
                    drawStroke(stroke = stroke)
                }
                // The in-progress stroke is assembled from the live point, color and width states.
                // It needs at least two points to form one segment.
                if (activeStrokePoints.value.size >= 2) {
                    drawStroke(
                        stroke = ComposerDrawStroke(
                            points = activeStrokePoints.value,
                            color = activeColor.value,
                            widthPx = activeStrokeWidthPx.value,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Draws a line between each pair of consecutive points, using round caps so the joints look
     * continuous. For example, three points produce two segments.
     */
    private fun DrawScope.drawStroke(stroke: ComposerDrawStroke) {
        // Empty and single-point strokes draw nothing.
        if (stroke.points.size < 2) return
        for (index in 1 until stroke.points.size) {
            drawLine(
                color = stroke.color,
                start = stroke.points[index - 1],
                end = stroke.points[index],
                strokeWidth = stroke.widthPx,
                cap = StrokeCap.Round,
            )
        }
    }
}
