/*
 * Releases the shared search autoplay player pool when the owning DisposableEffect is disposed.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult

class SearchAutoplayPoolDisposable(
    private val searchAutoplayPool: SearchAutoplayPlayerPool,
) : DisposableEffectResult {
    override fun dispose() {
        searchAutoplayPool.release()
    }
}
