/*
 * On dispose, releases the held ExoPlayer, and a null player makes dispose do nothing.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class ReleasePlayerOnDispose(private val player: ExoPlayer?) : DisposableEffectResult {
  override fun dispose() {
    player?.release()
  }
}
