/*
 * Slides a row's swipe offset back to zero, then clears the open-row key only when that key names
 * this row.
 */
package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun Animatable<Float, AnimationVector1D>.animateSwipeClose(
    openedRowKey: String?,
    rowKey: String,
    onRowOpenStateChanged: (String?) -> Unit
) {
    animateTo(0f)
    if (openedRowKey == rowKey) onRowOpenStateChanged(null)
}
