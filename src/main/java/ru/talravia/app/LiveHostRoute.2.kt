package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// ========== ЭКРАН ЭФИРА (HOST) ==========
class LiveHostRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A null arguments bundle or a missing "viewerUserId" or "streamId" reaches the screen as
        // an empty string, never null.
        val currentUserId = backStackEntry.arguments?.getString("viewerUserId") ?: ""
        val streamId = backStackEntry.arguments?.getString("streamId") ?: ""

        // Настройки сервера
        val baseUrl = "https://api.stream-host.example"
        val wsBaseUrl = "wss://api.stream-host.example/live/ws"
        val deepLinkDomain = "https://links.example"
        // Debug is fixed off here; it is not read from the back stack entry.
        val isDebug = false

        LiveHostScreen(
            viewerUserId = currentUserId,
            streamId = streamId,
            baseUrl = baseUrl,
            wsBaseUrl = wsBaseUrl,
            deepLinkDomain = deepLinkDomain,
            isDebug = isDebug,
            onBackClick = { navController.popBackStack() } // Возврат на предыдущий экран
        )
    }
}
