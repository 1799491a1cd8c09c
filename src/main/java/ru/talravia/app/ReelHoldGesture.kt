/*
 * Handles one press on a reel inside a pointer-input block and reports it through shared
 * MutableState holders. A press in the right third of the width targets speed boost, anywhere else
 * pause; the function opens a new press session and then follows that same pointer until it lifts.
 * Moving past the threshold on either axis cancels the hold, while a short tap with no drag flips
 * the global mute state instead. The function only ever clears holdGestureMode and never sets a
 * hold mode itself.
 */
package ru.talravia.app

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.awaitReelHoldGesture(
    isActive: Boolean,
    holdCancelThresholdPx: Float,
    holdActivationDelayMs: Long,
    pressSessionToken: MutableState<Int>,
    activePressSession: MutableState<Int>,
    pendingHoldTarget: MutableState<ReelHoldGestureMode>,
    isHoldCanceledByDrag: MutableState<Boolean>,
    isHoldPressing: MutableState<Boolean>,
    holdGestureMode: MutableState<ReelHoldGestureMode>,
    audioToggleCounter: MutableState<Int>
) {
    // The down is still awaited when inactive, so the press is consumed from the stream before the
    // function returns.
    val down = awaitFirstDown(requireUnconsumed = false)
    if (!isActive) return
    // Example: at a width of 1080 px the boundary is 712.8 px, so x = 800 picks speed boost and x
    // = 500 picks pause.
    val width = size.width.toFloat().coerceAtLeast(1f)
    val mode = if (down.position.x >= width * 0.66f) {
        ReelHoldGestureMode.SpeedBoost
    } else {
        ReelHoldGestureMode.Pause
    }
    val downPosition = down.position
    val pointerId = down.id
    val downUptime = down.uptimeMillis
    // Each press gets a fresh session number, which is then recorded as the active one.
    pressSessionToken.value += 1
    activePressSession.value = pressSessionToken.value
    pendingHoldTarget.value = mode
    isHoldCanceledByDrag.value = false
    isHoldPressing.value = true
    var movedBeyond = false
    while (true) {
        val event = awaitPointerEvent()
        // Events that lack the first finger are skipped, so other pointers never end or cancel the
        // press.
        val change = event.changes.firstOrNull { it.id == pointerId } ?: continue
        val now = change.uptimeMillis
        if (!movedBeyond) {
            val dx = change.position.x - downPosition.x
            val dy = change.position.y - downPosition.y
            // Either axis alone is enough: with a 20 px threshold, dx = 25 and dy = 0 cancels.
            // Once this happens, movedBeyond stays true for the rest of the press.
            if (abs(dx) > holdCancelThresholdPx || abs(dy) > holdCancelThresholdPx) {
                movedBeyond = true
                isHoldCanceledByDrag.value = true
                if (holdGestureMode.value != ReelHoldGestureMode.None) {
                    holdGestureMode.value = ReelHoldGestureMode.None
                }
            }
        }
        if (!change.pressed) {
            isHoldPressing.value = false
            val pressDuration = (now - downUptime).coerceAtLeast(0L)
            when {
                // An active hold ends on release and takes the place of the mute toggle, because
                // when runs only the first matching branch.
                holdGestureMode.value != ReelHoldGestureMode.None -> {
                    holdGestureMode.value = ReelHoldGestureMode.None
                }
                // A short tap without dragging toggles the sound
                !movedBeyond && pressDuration < holdActivationDelayMs -> {
                    ReelImmersiveVideoAudioState.setMuted(!ReelImmersiveVideoAudioState.isMuted())
                    audioToggleCounter.value += 1
                }
            }
            // Both flags are reset on every release, so the next press starts clean.
            pendingHoldTarget.value = ReelHoldGestureMode.None
            isHoldCanceledByDrag.value = false
            return
        }
    }
}
