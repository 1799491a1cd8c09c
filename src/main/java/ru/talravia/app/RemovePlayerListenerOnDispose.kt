/*
 * On dispose, detaches the playback-end listener from the player so it gets no further state
 * changes.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class RemovePlayerListenerOnDispose(
    private val player: ExoPlayer,
    private val listener: PlaybackEndListener
) : DisposableEffectResult {
  override fun dispose() {
    player.removeListener(listener)
  }
}
