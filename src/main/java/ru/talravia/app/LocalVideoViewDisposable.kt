/*
 * Effect cleanup that unbinds the local video view by passing null to the call manager.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class LocalVideoViewDisposable : DisposableEffectResult {
    override fun dispose() {
        TalraviaAgoraCallManager.bindLocalVideoView(null)
    }
}
