/*
 * Effect cleanup that clears the video view bound for one remote uid by passing null.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class RemoteVideoViewDisposable(
    private val uid: Int,
) : DisposableEffectResult {
    override fun dispose() {
        TalraviaAgoraCallManager.bindRemoteVideoView(uid, null)
    }
}
