package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

    /**
     * Profile opened by username alone, with no viewer id in the route.
     */
    internal class PublicProfileByUsernameComposable(private val navController: NavHostController) {
        @Composable
        fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            val username = backStackEntry.arguments?.getString("username") ?: ""
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onOpenReel = remember(navController) {
                { reelId: String -> navController.navigate("reel/$reelId") }
            }

            // An empty currentUserId is passed, and only back and reel navigation are set here.
            // The screen's other callbacks keep their default values.
            PublicProfileStubScreen(
                userId = username,
                currentUserId = "",
                baseUrl = "https://api.sample-host.example",
                wsUrl = "wss://api.sample-host.example/live/ws",
                defaultMediaBaseUrl = "https://web.sample-host.example",
                isLight = false,
                onBack = onBack,
                onOpenReel = onOpenReel,
            )
        }
    }
