/*
 * Disposal result with an empty dispose, for effects that need no cleanup.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

private class WatchDisposeNoop : DisposableEffectResult {
    override fun dispose() {}
}
