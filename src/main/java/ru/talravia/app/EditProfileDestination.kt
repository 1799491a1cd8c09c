package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class EditProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // An absent userId yields an empty string; the screen is still shown rather than skipped.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        // Back pops this entry off the stack.
        EditProfileStubScreen(
            userId = userId,
            httpBaseUrl = "https://api.app.example",
            liveWsUrl = "wss://api.app.example/live/ws",
            mediaBaseUrl = "https://app.example",
            prod = false,
            onBack = { navController.popBackStack() },
        )
    }
}
