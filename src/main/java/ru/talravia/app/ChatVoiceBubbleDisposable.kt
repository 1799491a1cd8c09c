/*
 * Passes the message id and player to the coordinator's clearIfOwner, then detaches the listener
 * and releases the player last, so the earlier calls still see a live player.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ChatVoiceBubbleDisposable(
    private val messageId: String,
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        ChatVoicePlaybackCoordinatorAndroid.clearIfOwner(messageId, exoPlayer)
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
