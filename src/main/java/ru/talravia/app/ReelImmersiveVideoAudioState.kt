package ru.talravia.app

import androidx.compose.runtime.mutableStateOf

/**
 * Shared mute state for immersive reel video playback.
 */
internal object ReelImmersiveVideoAudioState {
    /**
     * Compose state: readers recompose when it changes. Starts unmuted.
     */
    private val isMuted = mutableStateOf(false)

    fun isMuted(): Boolean = isMuted.value

    fun setMuted(muted: Boolean) {
        isMuted.value = muted
    }
}
