/*
 * Shows the live-stream viewer screen for a navigation entry. LiveWatchRoute reads the viewer and
 * stream ids from the entry's arguments and takes three URLs from BackendEndpoints.active. It
 * hands these, plus a back callback, to the LiveWatchScreen overload that takes those values.
 * LiveWatchScreen(navController) keeps one route per controller and runs it with the current
 * entry.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

// ========== ЭКРАН ЗРИТЕЛЯ (WATCH) ==========
class LiveWatchRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A missing bundle or argument gives an empty id, not null, so the screen is always
        // composed.
        val currentUserId = backStackEntry.arguments?.getString("viewerUserId") ?: ""
        val streamId = backStackEntry.arguments?.getString("streamId") ?: ""

        // The endpoints resolved at start, as LiveHostRoute reads them.
        val baseUrl = BackendEndpoints.active.apiBaseUrl
        val wsBaseUrl = BackendEndpoints.active.liveWebSocketBaseUrl
        val deepLinkDomain = BackendEndpoints.active.publicWebBaseUrl
        // Debug mode is fixed off; no route argument can turn it on.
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

/** The `live/watch/{viewerUserId}/{streamId}` route's screen: runs [LiveWatchRoute] with the route's back-stack entry. */
@Composable
fun LiveWatchScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    // Keyed on navController, so recompositions reuse one route object until a different
    // controller is passed.
    val route = remember(navController) { LiveWatchRoute(navController) }
    route(backStackEntry)
}
