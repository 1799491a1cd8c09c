package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController

/**
 * The `profile/settings` route's screen: the settings of the session's current user; back pops.
 */
@Composable
fun SettingsScreen(navController: NavHostController) {
    val context = LocalContext.current
    val userId = remember { AppSessionStore.resolveCurrentUserId(context) }
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    ProfileSettingsParityScreen(userId, onBack)
}
