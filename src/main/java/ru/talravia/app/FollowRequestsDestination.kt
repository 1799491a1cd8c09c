package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class FollowRequestsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // An absent "userId" falls back to an empty string, which leaves an empty segment in the
        // profile route.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        val navController = navController
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val navController2 = navController
        // Keyed on userId so the remembered lambda never keeps navigating with a previous user's
        // id.
        val onOpenProfile: (String) -> Unit = remember(navController2, userId) {
            { username -> navController2.navigate("profile/$userId/$username") }
        }
        FollowRequestsStubScreen(userId, "https://api.host.example", "wss://api.host.example/live/ws", "https://web.host.example", false, onBack, onOpenProfile)
    }
}
