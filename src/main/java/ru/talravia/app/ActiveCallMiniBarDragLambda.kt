/*
 * Pointer-input handler that moves the call mini bar while it is dragged. Each step turns the
 * stored fractions into pixels, adds the drag delta, and writes the new fractions to both the
 * Compose state and CallMiniBarPositionStore.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ActiveCallMiniBarDragLambda(
    private val maxX: Float,
    private val maxY: Float,
    private val normalizedX: MutableFloatState,
    private val normalizedY: MutableFloatState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures { change, dragAmount ->
            change.consume()
            // Keep the bar inside the available area; the position is stored as fractions of it.
            val x = (normalizedX.floatValue * maxX + dragAmount.x).coerceIn(0f, maxX)
            val y = (normalizedY.floatValue * maxY + dragAmount.y).coerceIn(0f, maxY)
            // With maxX 200 and a stored 0.5, a drag of +150 gives 250, which is clamped to 200
            // and stored as 1.0. A zero-size area stores 0 so nothing is divided by zero.
            normalizedX.floatValue = if (maxX > 0f) x / maxX else 0f
            normalizedY.floatValue = if (maxY > 0f) y / maxY else 0f
            CallMiniBarPositionStore.normalizedX = normalizedX.floatValue
            CallMiniBarPositionStore.normalizedY = normalizedY.floatValue
        }
    }
}
