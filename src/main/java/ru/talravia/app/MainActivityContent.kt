/*
 * Wraps the app's navigation host in TalraviaTheme. Dark or light is chosen from the theme mode
 * held in AppSessionStore, and the session and start arguments are forwarded untouched.
 */
package ru.talravia.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import ru.talravia.core.ui.theme.TalraviaTheme

private class MainActivityContent(
    private val restoredUserId: String?,
    private val activity: MainActivity,
    private val initialDestination: String?,
    private val forceAuth: Boolean,
) {
    @Composable
    operator fun invoke() {
        // This is collected as Compose state, so a new mode recomposes the theme. System follows
        // the device setting at each recomposition.
        val themeMode by AppSessionStore.themeModeFlow.collectAsState()
        TalraviaTheme(
            darkTheme = when (themeMode) {
                AppThemeMode.System -> isSystemInDarkTheme()
                AppThemeMode.Light -> false
                AppThemeMode.Dark -> true
            },
        ) {
            MainActivityNavHost(
                restoredUserId = restoredUserId,
                activity = activity,
                initialDestination = initialDestination,
                forceAuth = forceAuth,
            )
        }
    }
}
