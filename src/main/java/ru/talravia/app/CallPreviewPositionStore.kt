/*
 * Singleton holding two mutable floats, starting at x 1 and y 0, shared process-wide.
 */
package ru.talravia.app

internal object CallPreviewPositionStore {
    var normalizedX: Float = 1f
    var normalizedY: Float = 0f
}
