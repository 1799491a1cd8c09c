package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun Animatable<Float, AnimationVector1D>.animateSwipeTarget(
    target: Float,
    openedRowKey: String?,
    rowKey: String,
    onRowOpenStateChanged: (String?) -> Unit
) {
    // Open state is reported only after the animation completes, never when cancelled.
    animateTo(target)
    // A closed row only clears the open state if it was the row that was open
    if (target == 0f) {
        if (openedRowKey == rowKey) onRowOpenStateChanged(null)
    } else {
        // Any nonzero target makes this row the open one.
        onRowOpenStateChanged(rowKey)
    }
}
