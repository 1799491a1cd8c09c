/*
 * Bridges player callbacks into Compose state for a video preview. It marks when the first frame
 * has rendered, reports a positive duration, and clears the playing flag at the end of playback.
 * On the first error, it switches on a software-decoder fallback flag and resets the first-frame
 * flag.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PreviewPlayerListener(
    private val hasRenderedFirstFrame: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val onDurationDetected: (Long) -> Unit,
    private val isPlaying: MutableState<Boolean>,
    private val useSoftwareDecoderFallback: MutableState<Boolean>,
) : Player.Listener {
        override fun onRenderedFirstFrame() {
            hasRenderedFirstFrame.value = true
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // This check runs on every state change, so the duration callback can fire repeatedly.
            // A duration that is not yet known is not positive and is skipped.
            val detectedDuration = exoPlayer.duration
            if (detectedDuration > 0L) {
                onDurationDetected(detectedDuration)
            }
            if (playbackState == Player.STATE_ENDED) {
                isPlaying.value = false
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Only the first error flips these flags; later errors leave the state as it is.
            if (!useSoftwareDecoderFallback.value) {
                useSoftwareDecoderFallback.value = true
                hasRenderedFirstFrame.value = false
            }
        }
    }
