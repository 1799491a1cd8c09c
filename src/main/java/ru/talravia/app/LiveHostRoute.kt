package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

/**
 * The live routes of the broadcaster: [Preview] for `live/preview/{viewerUserId}?title&surface&lat&lng`
 * and [invoke] for `live/host/{viewerUserId}/{streamId}`.
 */
internal class LiveHostRoute(
    private val navController: NavHostController
) {
    @Composable
    fun Preview(backStackEntry: NavBackStackEntry) {
        val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
        val title = backStackEntry.arguments?.getString("title").orEmpty()
        val surface = backStackEntry.arguments?.getString("surface").orEmpty()
        // A missing or non-numeric coordinate becomes null. For example, "55.75" gives 55.75,
        // while "" or "abc" gives null.
        val lat = backStackEntry.arguments?.getString("lat").orEmpty().toDoubleOrNull()
        val lng = backStackEntry.arguments?.getString("lng").orEmpty().toDoubleOrNull()
        // The comparison ignores case, so "map", "Map" and "MAP" all count as opened from the map.
        val openedFromMap = surface.equals("map", true)
        // Each callback is remembered and rebuilt when its captured values change
        val onBack: () -> Unit = remember(navController) {
            {
                navController.popBackStack()
                Unit
            }
        }
        // viewerUserId is part of the key because the host route embeds it.
        // The pop comes before the navigate, so the preview is replaced by the host screen and
        // back does not return to it. In the reverse order, the pop would remove the host
        // screen that was just pushed.
        val onStarted: (String) -> Unit = remember(navController, viewerUserId) {
            { startedStreamId ->
                navController.popBackStack()
                navController.navigate("live/host/$viewerUserId/" + startedStreamId)
                Unit
            }
        }
        LiveHostPreviewScreen(
            viewerUserId,
            title,
            openedFromMap,
            lat,
            lng,
            BackendEndpoints.active.apiBaseUrl,
            BackendEndpoints.active.liveWebSocketBaseUrl,
            BackendEndpoints.active.publicWebBaseUrl,
            false,
            onBack,
            onStarted,
        )
    }

    // ========== ЭКРАН ЭФИРА (HOST) ==========
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A null arguments bundle or a missing "viewerUserId" or "streamId" reaches the screen as
        // an empty string, never null.
        val currentUserId = backStackEntry.arguments?.getString("viewerUserId") ?: ""
        val streamId = backStackEntry.arguments?.getString("streamId") ?: ""

        // Настройки сервера
        val baseUrl = BackendEndpoints.active.apiBaseUrl
        val wsBaseUrl = BackendEndpoints.active.liveWebSocketBaseUrl
        val deepLinkDomain = BackendEndpoints.active.publicWebBaseUrl
        // Debug is fixed off here; it is not read from the back stack entry.
        val isDebug = false

        LiveHostScreen(
            viewerUserId = currentUserId,
            streamId = streamId,
            baseUrl = baseUrl,
            wsBaseUrl = wsBaseUrl,
            deepLinkDomain = deepLinkDomain,
            isDebug = isDebug,
            onBackClick = { navController.popBackStack() } // Возврат на предыдущий экран
        )
    }
}

/** The `live/preview/...` route's screen: runs [LiveHostRoute.Preview] with the route's back-stack entry. */
@Composable
fun LivePreviewScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    val route = remember(navController) { LiveHostRoute(navController) }
    route.Preview(backStackEntry)
}

/** The `live/host/{viewerUserId}/{streamId}` route's screen: runs [LiveHostRoute] with the route's back-stack entry. */
@Composable
fun LiveHostScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    val route = remember(navController) { LiveHostRoute(navController) }
    route(backStackEntry)
}
