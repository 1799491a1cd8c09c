/*
 * Compose disposal result that passes the shared cleanup flag and the engine state to cleanupAgora
 * when its effect leaves composition.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import io.agora.rtc2.RtcEngine

internal class HostCleanupDispose(
    private val didCleanupAgora: MutableState<Boolean>,
    private val engine: MutableState<RtcEngine?>,
) : DisposableEffectResult {
    override fun dispose() {
        cleanupAgora(didCleanupAgora, engine)
    }
}
