package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

private class StoryViewerDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Missing arguments become empty strings, so the screen always gets a non-null id.
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val storyId = backStackEntry.arguments?.getString("storyId").orEmpty()
        // Profile links reuse the viewer id from this route, not a session lookup.
        StoryViewerScreen(
            viewerUserId = viewerUserId,
            storyId = storyId,
            httpBaseUrl = "https://api.app.example",
            liveWsUrl = "wss://api.app.example/live/ws",
            mediaBaseUrl = "https://app.example",
            prod = false,
            onBack = { navController.popBackStack() },
            onProfile = { authorUsername ->
                navController.navigate("profile/$viewerUserId/$authorUsername")
            },
        )
    }
}
