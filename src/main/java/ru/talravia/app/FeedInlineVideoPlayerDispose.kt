/*
 * Frees the inline feed player when its Compose effect leaves, detaching the listener first and
 * then releasing the ExoPlayer.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class FeedInlineVideoPlayerDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: FeedInlineVideoPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
