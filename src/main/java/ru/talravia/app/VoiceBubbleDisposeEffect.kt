/*
 * Effect result with an empty dispose, so leaving composition runs no cleanup.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class VoiceBubbleDisposeEffect : DisposableEffectResult {
    override fun dispose() {}
}
