/*
 * Watches a media player, and when playback reaches the ended state it sets story progress to 1f
 * and passes onBack with closeConsumed to closeStoryOnce. Every other playback state is ignored.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

// ── Player listener ───────────────────────────────────────────────────────────

class PlaybackEndListener(
    private val storyProgress: MutableFloatState,
    private val onBack: () -> Unit,
    private val closeConsumed: MutableState<Boolean>
) : Player.Listener {
  override fun onPlaybackStateChanged(playbackState: Int) {
    if (playbackState == Player.STATE_ENDED) {
      setStoryProgress(storyProgress, 1f)
      closeStoryOnce(onBack, closeConsumed)
    }
  }
}
