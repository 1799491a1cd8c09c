/*
 * Keeps a single voice player active: start pauses any different earlier player, and
 * activeMessageId is Compose state, so readers recompose.
 */
package ru.talravia.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.exoplayer.ExoPlayer

internal object ChatVoicePlaybackCoordinatorAndroid {
    var activePlayer: ExoPlayer? = null
    var activeMessageId: String? by mutableStateOf(null)

    fun start(
        messageId: String,
        player: ExoPlayer,
    ) {
        // Compared by identity, so restarting the same player never pauses it.
        if (activePlayer !== player) {
            activePlayer?.pause()
        }
        activePlayer = player
        activeMessageId = messageId
    }

    fun clearIfOwner(
        messageId: String,
        player: ExoPlayer?,
    ) {
        // Matching either the id or the player clears both fields together.
        if (activeMessageId == messageId || activePlayer === player) {
            activePlayer = null
            activeMessageId = null
        }
    }
}
