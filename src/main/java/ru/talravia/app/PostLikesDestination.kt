/*
 * Opens the list of a post's likes. PostLikesScreen gets the current route entry and runs a new
 * PostLikesDestination. That destination reads viewerUserId and postId, falling back to empty
 * strings, and passes them with the active backend URLs to PostLikesStubScreen.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class PostLikesDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val postId = backStackEntry.arguments?.getString("postId").orEmpty()
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // The lambda is rebuilt only when navController or the viewer id changes; for viewer "7",
        // tapping "anna" navigates to profile/7/anna.
        val onOpenProfile: (String) -> Unit = remember(navController, viewerUserId) {
            { username -> navController.navigate("profile/$viewerUserId/$username") }
        }
        PostLikesStubScreen(viewerUserId, postId, BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onBack, onOpenProfile)
    }
}

/**
 * The `post/{viewerUserId}/likes/{postId}` route: runs [PostLikesDestination] for the entry being
 * composed.
 */
@Composable
internal fun AnimatedContentScope.PostLikesScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    // The destination object is created on every recomposition. The callbacks inside it are still
    // kept by remember, so they stay stable.
    with(PostLikesDestination(navController)) { invoke(backStackEntry) }
}
