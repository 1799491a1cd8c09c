/*
 * Calls onClick only when a press ends in a release, not a cancel, near its start; while disabled
 * the press is awaited and ignored.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

private suspend fun AwaitPointerEventScope.detectCameraTopButtonGesture(
  enabled: Boolean,
  onClick: () -> Unit
) {
  val down = awaitFirstDown(requireUnconsumed = false)
  if (!enabled) {
    waitForUpOrCancellation()
    return
  }
  val up = waitForUpOrCancellation()
  if (up != null) {
    val movedX = abs(up.position.x - down.position.x)
    val movedY = abs(up.position.y - down.position.y)
    val touchSlop = 24f
    // Both axes must stay under 24, so moving 10 horizontally and 30 vertically gives no click.
    if (movedX < touchSlop && movedY < touchSlop) {
      onClick()
    }
  }
}
