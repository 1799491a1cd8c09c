/*
 * Compose effect result that reports the reels overlay as hidden by passing false to the callback
 * when disposed.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

internal class ReelsOverlayVisibilityEffect(
    private val onReelsOverlayVisibilityChanged: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onReelsOverlayVisibilityChanged(false)
    }
}
