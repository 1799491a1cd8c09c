/*
 * Shows a story to a viewer and routes taps on the story's author to that author's profile.
 * StoryScreen takes the back-stack entry from LocalViewModelStoreOwner and keeps one
 * StoryViewerDestination per navController. Its invoke reads `viewerUserId` and `storyId`, then
 * passes them with the active backend URLs to StoryViewerScreen.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

private class StoryViewerDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Missing arguments become empty strings.
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val storyId = backStackEntry.arguments?.getString("storyId").orEmpty()
        // The viewer id from the route goes into the profile route as read, without trimming. For
        // example, viewer "u7" and author "bob" give "profile/u7/bob".
        StoryViewerScreen(
            viewerUserId = viewerUserId,
            storyId = storyId,
            httpBaseUrl = BackendEndpoints.active.apiBaseUrl,
            liveWsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            mediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
            prod = false,
            onBack = { navController.popBackStack() },
            onProfile = { authorUsername ->
                navController.navigate("profile/$viewerUserId/$authorUsername")
            },
        )
    }
}

/** The `story/{viewerUserId}/{storyId}` route's screen: runs [StoryViewerDestination] with the route's back-stack entry. */
@Composable
fun AnimatedContentScope.StoryScreen(navController: NavHostController) {
    // The cast requires this to be composed inside a NavHost destination, whose owner is its
    // back-stack entry.
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val destination = remember(navController) { StoryViewerDestination(navController) }
    with(destination) { invoke(backStackEntry) }
}
