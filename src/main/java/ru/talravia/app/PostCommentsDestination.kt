/*
 * Opens a post's comments. PostCommentsScreen gets the current route entry and runs a new
 * PostCommentsDestination. That destination reads viewerUserId and postId from the entry's
 * arguments, falling back to empty strings, and passes them with the active backend URLs to
 * PostCommentsStubScreen.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class PostCommentsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val postId = backStackEntry.arguments?.getString("postId").orEmpty()
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Profile links keep the viewer id as the first segment, so viewer "7" opening "anna"
        // navigates to profile/7/anna.
        val onOpenProfile: (String) -> Unit = remember(navController, viewerUserId) {
            { username -> navController.navigate("profile/$viewerUserId/$username") }
        }
        PostCommentsStubScreen(viewerUserId, postId, BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onBack, onOpenProfile)
    }
}

/**
 * The `post/{viewerUserId}/comments/{postId}` route: runs [PostCommentsDestination] for the entry
 * being composed.
 */
@Composable
internal fun AnimatedContentScope.PostCommentsScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    // Unlike the follow-requests screen, this destination is not remembered and is rebuilt on each
    // recomposition; it holds nothing but navController.
    with(PostCommentsDestination(navController)) { invoke(backStackEntry) }
}
