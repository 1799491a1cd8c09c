/*
 * Disconnects the given realtime client when its owning Compose effect is disposed.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

internal class ClientDispose(private val client: LiveRealtimeClient) : DisposableEffectResult {
    override fun dispose() {
        client.disconnect()
    }
}
