package ru.talravia.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Runs one press: a tap, or a long press that reports vertical drag until release.
 */
internal suspend fun AwaitPointerEventScope.detectCameraCaptureGesture(
  currentOnTap: State<() -> Unit>,
  currentOnLongPressStart: State<() -> Boolean>,
  currentOnLongPressDrag: State<(Float) -> Unit>,
  currentOnLongPressEnd: State<() -> Unit>
) {
  val down = awaitFirstDown(requireUnconsumed = false)
  val startY = down.position.y
  
  // A release within the timeout counts as a tap
  val releasedQuickly = withTimeoutOrNull(220) {
      waitForUpOrCancellation() != null
  }

  // A null result, from the timeout, takes the long-press path; a cancelled press does nothing.
  if (releasedQuickly == null) {
      // If the start callback returns false, the press is held until release and nothing else
      // fires, not even a tap.
      if (!currentOnLongPressStart.value()) {
          waitForUpOrCancellation()
          return
      }
      
      try {
          while (true) {
            val event = awaitPointerEvent()
            // Falls back to any pointer when the first one is gone, and ends when the event has no
            // changes.
            val change = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull() ?: break
            if (!change.pressed) break
            
            // Vertical distance from the initial touch point
            val deltaY = change.position.y - startY
            // Y grows downward, so dragging up gives a negative delta.
            currentOnLongPressDrag.value(deltaY)
          }
      } finally {
          // Runs after release, after an empty event, or when the gesture coroutine is cancelled.
          currentOnLongPressEnd.value()
      }
  } else if (releasedQuickly) {
      currentOnTap.value()
  }
}
