/*
 * Holds one app-wide observable mute flag, starting muted; Compose readers recompose when it
 * changes.
 */
package ru.talravia.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal object FeedInlineVideoAudioState {
    var isMuted by mutableStateOf(true)
}
