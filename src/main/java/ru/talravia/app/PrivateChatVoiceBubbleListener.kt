/*
 * Feeds a voice bubble's Compose state from ExoPlayer events: playing and buffering flags, a
 * position that returns to zero at the end, and a duration. Reaching the end also rewinds the
 * player to the start.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PrivateChatVoiceBubbleListener(
    private val exoPlayer: ExoPlayer,
    private val isPlaying: MutableState<Boolean>,
    private val currentPositionMs: MutableState<Long>,
    private val isBuffering: MutableState<Boolean>,
    private val durationMs: MutableState<Long>
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
                // Position is reset only when playing stops because playback finished, not on an
                // ordinary pause.
                if (!playing && exoPlayer.playbackState == Player.STATE_ENDED) {
                    currentPositionMs.value = 0L
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                isBuffering.value = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_ENDED) {
                    exoPlayer.seekTo(0L)
                    isPlaying.value = false
                    currentPositionMs.value = 0L
                }
                if (playbackState == Player.STATE_READY) {
                    val playerDuration = exoPlayer.duration
                    if (playerDuration > 0L) {
                        // maxOf keeps the largest duration seen, so a value already in the state
                        // is never lowered; e.g. stored 5000 and player 4800 keeps 5000.
                        durationMs.value = maxOf(durationMs.value, playerDuration)
            }
        }
    }
}
