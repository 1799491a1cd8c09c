/*
 * Disposal result whose dispose does nothing, for effects that need no cleanup.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

private class DisposeNoop : DisposableEffectResult {
    override fun dispose() {}
}
