/*
 * Disposal result for a preview player that detaches its listener and then releases the player.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerDisposable(private val exoPlayer: ExoPlayer, private val listener: PreviewPlayerListener) : DisposableEffectResult {
        override fun dispose() {
            // The listener is removed before release, so no callbacks reach it during teardown.
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }
