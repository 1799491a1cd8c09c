/*
 * Lists the four states the video circle recorder moves between.
 */
package ru.talravia.app

internal enum class ChatVideoCircleRecorderState {
    Idle,
    Recording,
    LockedRecording,
    Preview,
}
