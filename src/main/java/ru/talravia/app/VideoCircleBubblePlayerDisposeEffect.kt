/*
 * Tears down a video circle player when its effect leaves composition: it detaches the listener,
 * unbinds the texture view, then releases the player.
 */
package ru.talravia.app

import android.view.TextureView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class VideoCircleBubblePlayerDisposeEffect(
    private val exoPlayer: ExoPlayer,
    private val listener: PrivateChatVideoCircleListener,
    private val boundTextureView: MutableState<TextureView?>
) : DisposableEffectResult {

    override fun dispose() {
                    exoPlayer.removeListener(listener)
                    // The view is unbound before release, and the state is nulled so no stale view
                    // stays referenced.
                    boundTextureView.value?.let(exoPlayer::clearVideoTextureView)
                    boundTextureView.value = null
                    exoPlayer.release()
    }
}
