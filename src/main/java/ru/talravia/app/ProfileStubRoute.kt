package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// ========== ЭКРАН ПРОФИЛЯ (ЗАГЛУШКА) ==========
class ProfileStubRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        // currentUserId is always empty here; the back stack entry is never read.
        ProfileStubScreen(
            currentUserId = "",
            baseUrl = "https://api.stream-host.example",
            wsBaseUrl = "wss://api.stream-host.example/live/ws",
            deepLinkDomain = "https://links.example",
            isDebug = false,
            onBackClick = { navController.popBackStack() }
        )
    }
}
