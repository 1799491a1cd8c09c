package ru.talravia.app

/**
 * Exactly one mode applies at a time; None means no action.
 */
private enum class ReelHoldGestureMode {
    None,
    Pause,
    SpeedBoost
}
