/*
 * Keeps an ExoPlayer, five MutableState holders and a video URL so that stubScreensLambda485 can
 * use them when it is handed a DisposableEffectScope.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class StubScreensLambda485(
    val player: ExoPlayer,
    val playing: MutableState<Any?>,
    val position: MutableState<Any?>,
    val duration: MutableState<Any?>,
    val ready: MutableState<Any?>,
    val visible: MutableState<Any?>,
    val videoUrl: String,
) : Function1<DisposableEffectScope, Any?> {
  /**
   * The scope comes last among the forwarded arguments, and whatever the function returns is
   * passed back unchanged.
   */
  override fun invoke(p: DisposableEffectScope): Any? = stubScreensLambda485(player, playing, position, duration, ready, visible, videoUrl, p)
}
