/*
 * Disposal result that puts back a saved light-status-bar flag; a null saved flag leaves the
 * current appearance untouched.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class StatusBarAppearanceRestorer(
    private val previousLightStatusBars: Boolean?,
    private val controller: WindowInsetsControllerCompat,
) : DisposableEffectResult {
    override fun dispose() {
        previousLightStatusBars?.let { controller.isAppearanceLightStatusBars = it }
    }
}
