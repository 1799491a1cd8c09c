/*
 * Effect result whose dispose does nothing, for an effect with no cleanup.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class VideoCircleBubbleDisposeEffect : DisposableEffectResult {
    override fun dispose() {}
}
