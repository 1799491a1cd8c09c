/*
 * Compose DisposableEffect result that unregisters the given change listener from the
 * SharedPreferences when the effect is disposed.
 */
package ru.talravia.app

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult

private class PreferenceListenerDisposable(
    private val prefs: SharedPreferences,
    private val listener: SharedPreferences.OnSharedPreferenceChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
