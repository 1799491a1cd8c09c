/*
 * Resets the swipe offset to zero and clears the open-row key once the animation has finished.
 */
package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun Animatable<Float, AnimationVector1D>.resetOffsetAndClose(
    onRowOpenStateChanged: (String?) -> Unit
) {
    animateTo(0f)
    onRowOpenStateChanged(null)
}
