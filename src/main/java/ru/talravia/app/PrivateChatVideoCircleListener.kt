/*
 * Mirrors an ExoPlayer's events into Compose state for a video circle, so the UI can recompose
 * from playing, buffering, ended, first-frame and size values. When playback reaches its end, the
 * listener also rewinds and pauses the player.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

class PrivateChatVideoCircleListener(
    private val isPlaying: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isBuffering: MutableState<Boolean>,
    private val playbackEnded: MutableState<Boolean>,
    private val hasRenderedFirstFrame: MutableState<Boolean>,
    private val videoSize: MutableState<VideoSize?>
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Buffering is recomputed on every state change, so any other state clears it.
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_ENDED) {
                    playbackEnded.value = true
                    isPlaying.value = false
                    // Clearing this flag marks the rewound video as not yet drawn until
                    // onRenderedFirstFrame fires again.
                    hasRenderedFirstFrame.value = false
                    exoPlayer.seekTo(0L)
                    exoPlayer.pause()
                }
            }

            override fun onRenderedFirstFrame() {
                hasRenderedFirstFrame.value = true
            }

            override fun onVideoSizeChanged(nextVideoSize: VideoSize) {
                videoSize.value = nextVideoSize
    }
}
