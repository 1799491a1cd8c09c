/*
 * Pauses a media player whenever the host lifecycle pauses or stops, and never resumes it. A
 * DisposableEffect keyed on the player and lifecycle owner adds an observer and removes it on
 * dispose, so changing either one re-registers the observer.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.Player

@Composable
fun PausePlaybackOnAppBackground(player: Player?) {
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(player, lifecycleOwner) {
        // With no player there is nothing to observe, so an empty disposal is returned.
        if (player == null) return@DisposableEffect onDispose {}
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE,
                Lifecycle.Event.ON_STOP -> {
                    // Do not resume on ON_START.
                    player.playWhenReady = false
                    player.pause()
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
