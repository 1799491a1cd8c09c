/*
 * Jumps the swipe offset straight to next without animating, stopping any animation already
 * running.
 */
package ru.talravia.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun Animatable<Float, AnimationVector1D>.snapSwipeOffset(next: Float) {
    snapTo(next)
}
