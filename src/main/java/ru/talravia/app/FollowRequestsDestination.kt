/*
 * Shows the follow-requests list for one user. FollowRequestsScreen takes the back-stack entry
 * from the composition and hands it to a remembered FollowRequestsDestination. That destination
 * reads userId from the entry's arguments and passes it, the active backend URLs and two
 * navigation callbacks to FollowRequestsStubScreen.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class FollowRequestsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument yields an empty string rather than null, and that value is then
        // placed into every profile route built below.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onOpenProfile: (String) -> Unit = remember(navController, userId) {
            { username -> navController.navigate("profile/$userId/$username") }
        }
        FollowRequestsStubScreen(userId, BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onBack, onOpenProfile)
    }
}

/**
 * The `follow-requests/{userId}` route's screen: runs [FollowRequestsDestination] with the
 * back-stack entry the NavHost composes this route for.
 */
@Composable
internal fun AnimatedContentScope.FollowRequestsScreen(navController: NavHostController) {
    // Inside a NavHost destination the view-model store owner is the current back-stack entry;
    // anywhere else this cast throws ClassCastException.
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val destination = remember(navController) { FollowRequestsDestination(navController) }
    with(destination) { invoke(backStackEntry) }
}
