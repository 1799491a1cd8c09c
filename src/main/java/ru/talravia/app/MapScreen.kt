/*
 * Builds the map route's navigation callbacks from the NavController and the viewer id read from
 * the back-stack entry, and hands them to the search map screen with the active endpoints.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

/**
 * The `map/{viewerUserId}` route's screen, with the callbacks of [SearchMapRoute] (written in the
 * Compose compiler's output form, so not built): back pops; create opens
 * `create/{viewer}?mode=..&source=map&showOnMap=..`; stories, lives, profiles and tabs open their
 * routes.
 */
@Composable
fun MapScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    // A missing argument gives an empty viewer id, and the routes below are then built with that
    // empty segment.
    val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
    // Each callback is remembered on its keys, so the map screen gets the same lambda across
    // recompositions.
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onCreate: (String, Boolean) -> Unit = remember(navController, viewerUserId) {
        { mode, showOnMap ->
            val normalizedMode = mode.trim().ifBlank { "post" }
            // A blank mode becomes "post", so mode "  " with showOnMap true navigates to
            // create/{viewer}?mode=post&source=map&showOnMap=true.
            navController.navigate("create/$viewerUserId?mode=$normalizedMode&source=map&showOnMap=${if (showOnMap) "true" else "false"}")
        }
    }
    val onOpenStory: (String) -> Unit = remember(navController, viewerUserId) { { storyId -> navController.navigate("story/$viewerUserId/$storyId") } }
    val onOpenLive: (String) -> Unit = remember(navController, viewerUserId) { { streamId -> navController.navigate("live/watch/$viewerUserId/$streamId") } }
    val onOpenProfile: (String) -> Unit = remember(navController, viewerUserId) { { username -> navController.navigate("profile/$viewerUserId/$username") } }
    // The tab name goes into the route unchanged, so it has to be one of the lowercase route names
    // the main screen matches.
    val onOpenTab: (String) -> Unit = remember(navController, viewerUserId) { { tab -> navController.navigate("main/$viewerUserId?tab=$tab") } }
    val endpoints = BackendEndpoints.active
    SearchMapScreen(
        viewerUserId, endpoints.apiBaseUrl, endpoints.liveWebSocketBaseUrl, endpoints.publicWebBaseUrl, false,
        onBack, onCreate, onOpenStory, onOpenLive, onOpenProfile, onOpenTab,
    )
}
