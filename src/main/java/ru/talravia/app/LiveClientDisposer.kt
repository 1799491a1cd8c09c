/*
 * Disconnects the given realtime client when the enclosing Compose effect is disposed.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class LiveClientDisposer(
    private val client: LiveRealtimeClient,
) : DisposableEffectResult {
    override fun dispose() {
        client.disconnect()
    }
}
