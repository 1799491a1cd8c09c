/*
 * Shows the profile stub screen using only the active endpoints and a back callback, which pops
 * the controller's back stack; the entry itself is never read.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

// ========== ЭКРАН ПРОФИЛЯ (ЗАГЛУШКА) ==========
class ProfileStubRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // The user id is always passed empty and debug is fixed off.
        ProfileStubScreen(
            currentUserId = "",
            baseUrl = BackendEndpoints.active.apiBaseUrl,
            wsBaseUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            deepLinkDomain = BackendEndpoints.active.publicWebBaseUrl,
            isDebug = false,
            onBackClick = { navController.popBackStack() }
        )
    }
}
