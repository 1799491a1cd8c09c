package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// ========== ЭКРАН ЗРИТЕЛЯ (WATCH) ==========
class LiveWatchRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // As in the host route, a missing id or arguments bundle becomes an empty string rather
        // than null.
        val currentUserId = backStackEntry.arguments?.getString("viewerUserId") ?: ""
        val streamId = backStackEntry.arguments?.getString("streamId") ?: ""

        // These values repeat LiveHostRoute's literals; they are not shared between the two
        // routes.
        val baseUrl = "https://api.stream-host.example"
        val wsBaseUrl = "wss://api.stream-host.example/live/ws"
        val deepLinkDomain = "https://links.example"
        val isDebug = false

        LiveWatchScreen(
            viewerUserId = currentUserId,
            streamId = streamId,
            baseUrl = baseUrl,
            wsBaseUrl = wsBaseUrl,
            deepLinkDomain = deepLinkDomain,
            isDebug = isDebug,
            onBackClick = { navController.popBackStack() }
        )
    }
}
