/*
 * Declares three constants, None, Pause and SpeedBoost, with ordinals 0, 1 and 2.
 */
package ru.talravia.app

internal enum class ReelHoldGestureMode {
    None,
    Pause,
    SpeedBoost
}
