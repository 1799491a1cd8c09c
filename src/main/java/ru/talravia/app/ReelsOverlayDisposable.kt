/*
 * Reports the reels overlay as hidden by calling the callback with false when disposed.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class ReelsOverlayDisposable(
    private val onReelsOverlayVisibilityChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        onReelsOverlayVisibilityChanged(false)
    }
}
