package ru.talravia.app

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

/**
 * The `event/{viewerUserId}/{eventId}` route's screen, with the callbacks of [EventDetailsRoute]
 * (written in the Compose compiler's output form, so not built): back pops, a username opens
 * `profile/{viewer}/{username}`; the event id arrives percent-encoded.
 */
@Composable
fun EventScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    val viewerUserId = backStackEntry.arguments?.getString("viewerUserId").orEmpty()
    val eventId = Uri.decode(backStackEntry.arguments?.getString("eventId").orEmpty())
    val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
    val onOpenProfile: (String) -> Unit = remember(navController, viewerUserId) {
        { username -> navController.navigate("profile/$viewerUserId/$username") }
    }
    val endpoints = BackendEndpoints.active
    EventDetailsParityScreen(
        viewerUserId, eventId, endpoints.apiBaseUrl, endpoints.liveWebSocketBaseUrl, endpoints.publicWebBaseUrl,
        false, onBack, onOpenProfile,
    )
}
