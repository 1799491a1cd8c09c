/*
 * Singleton holding two mutable floats, both starting at 0, shared process-wide.
 */
package ru.talravia.app

internal object CallMiniBarPositionStore {
    var normalizedX: Float = 0f
    var normalizedY: Float = 0f
}
