/*
 * Animates the offset back to zero, and because animateTo suspends, it passes null to the callback
 * only afterwards.
 */
package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetSwipeOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    onRowOpenStateChanged: (String?) -> Unit,
) {
    offsetX.animateTo(0f)
    onRowOpenStateChanged(null)
}
