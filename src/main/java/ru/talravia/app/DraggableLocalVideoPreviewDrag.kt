/*
 * Moves the local video preview by drag, keeping its position as 0–1 fractions of the movable
 * range and copying them to CallPreviewPositionStore.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectLocalPreviewDrag(
    maxX: Float,
    maxY: Float,
    normalizedX: MutableFloatState,
    normalizedY: MutableFloatState,
) = detectDragGestures { change, dragAmount ->
    change.consume()
    // Converts the fraction to pixels, adds the drag and clamps it; for example, 0.5 × 200 + 150 =
    // 250 is clamped to 200.
    val offsetX = (normalizedX.value * maxX + dragAmount.x).coerceIn(0f, maxX)
    val offsetY = (normalizedY.value * maxY + dragAmount.y).coerceIn(0f, maxY)
    // A zero range stores 0 instead of dividing by zero.
    normalizedX.value = if (maxX > 0f) offsetX / maxX else 0f
    normalizedY.value = if (maxY > 0f) offsetY / maxY else 0f
    CallPreviewPositionStore.normalizedX = normalizedX.value
    CallPreviewPositionStore.normalizedY = normalizedY.value
}
