/*
 * Mirrors a reel player's first rendered frame and its errors into shared Compose state, so a
 * playback failure can switch the reel to a software-decoder retry.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

private class ReelVideoPlayerListener(
    private val hasRenderedFirstFrame: MutableState<Boolean>,
    private val useSoftwareDecoderFallback: MutableState<Boolean>,
    private val lastProgressSent: MutableState<Float>
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        hasRenderedFirstFrame.value = true
    }

    override fun onPlayerError(error: PlaybackException) {
        // Retry once with the software decoder before giving up
        if (!useSoftwareDecoderFallback.value) {
            useSoftwareDecoderFallback.value = true
            // Only the first error resets the first-frame flag and the last sent progress, so the
            // retry starts fresh. Errors after the fallback is on change nothing.
            hasRenderedFirstFrame.value = false
            lastProgressSent.value = -1f
        }
    }
}
