/*
 * Waits until the pressed pointer lifts and returns that up change, or returns null if the gesture
 * is cancelled first.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal class PrivateChatReleasedQuickly {
	suspend fun AwaitPointerEventScope.releasedQuickly(): PointerInputChange? = waitForUpOrCancellation()
}
