/*
 * Records freehand strokes from drag gestures. Each drag gathers pointer positions into
 * activeStrokePoints, and when the drag ends they are committed with the current color and width
 * as a new ComposerDrawStroke appended to strokes.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectComposerDrawStrokes(
  activeStrokePoints: MutableState<List<Offset>>,
  strokes: MutableState<List<ComposerDrawStroke>>,
  activeColor: MutableState<Color>,
  activeStrokeWidthPx: MutableState<Float>,
) {
    // A cancelled drag clears the points without committing, and onDrag consumes each change so
    // other handlers do not also receive the drag.
    detectDragGestures(
        onDragStart = { start ->
            activeStrokePoints.value = listOf(start)
        },
        onDragEnd = {
            if (activeStrokePoints.value.size >= 2) {
                // A drag that produced only its start point is discarded; at least two points are
                // needed for a line.
                strokes.value = strokes.value +
                    ComposerDrawStroke(
                        points = activeStrokePoints.value,
                        color = activeColor.value,
                        widthPx = activeStrokeWidthPx.value,
                    )
            }
            activeStrokePoints.value = emptyList()
        },
        onDragCancel = {
            activeStrokePoints.value = emptyList()
        },
        onDrag = { change, _ ->
            val pointer = change.position
            activeStrokePoints.value = activeStrokePoints.value + pointer
            change.consume()
        },
    )
}
