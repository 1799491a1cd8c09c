/*
 * Two camera actions the composer offers: taking a photo or a video.
 */
package ru.talravia.app

internal enum class ComposerCameraAction {
    Photo,
    Video,
}
