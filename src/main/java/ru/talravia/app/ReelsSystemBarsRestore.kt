/*
 * Restores the window's system bar colours and light-appearance flags when the owning
 * DisposableEffect leaves composition, using values captured earlier.
 */
package ru.talravia.app

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

internal class ReelsSystemBarsRestore(
    private val window: Window?,
    private val previousStatusBarColor: Int?,
    private val previousNavigationBarColor: Int?,
    private val controller: WindowInsetsControllerCompat?,
    private val previousLightStatusBars: Boolean?,
    private val previousLightNavigationBars: Boolean?,
) : DisposableEffectResult {
    override fun dispose() {
        // Each setting is written back only when its captured value is non-null. A null window,
        // controller or captured value leaves that setting as it currently is.
        if (window != null) {
            previousStatusBarColor?.let { window.statusBarColor = it }
            previousNavigationBarColor?.let { window.navigationBarColor = it }
        }
        if (controller != null) {
            previousLightStatusBars?.let { controller.isAppearanceLightStatusBars = it }
            previousLightNavigationBars?.let { controller.isAppearanceLightNavigationBars = it }
        }
    }
}
