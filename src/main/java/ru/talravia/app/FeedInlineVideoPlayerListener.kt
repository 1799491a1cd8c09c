/*
 * Feeds inline playback events into two Compose states. The first rendered frame sets a flag. The
 * first player error switches on the software-decoder fallback and clears that flag, and later
 * errors change nothing.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

internal class FeedInlineVideoPlayerListener(
    private val hasRenderedFirstFrame: MutableState<Boolean>,
    private val useSoftwareDecoderFallback: MutableState<Boolean>,
) : Player.Listener {
    override fun onRenderedFirstFrame() {
        hasRenderedFirstFrame.value = true
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!useSoftwareDecoderFallback.value) {
            useSoftwareDecoderFallback.value = true
            hasRenderedFirstFrame.value = false
        }
    }
}
