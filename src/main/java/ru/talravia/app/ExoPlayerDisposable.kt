/*
 * Tears down a Compose effect's player: on dispose it detaches the listener before releasing the
 * ExoPlayer, then reports progress back to zero.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

private class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
    private val onProgressChanged: (Float) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
        onProgressChanged(0f)
    }
}
