/*
 * Turns the notification screen's actions into navigation. NotificationsDestination reads userId
 * from the back-stack entry and gives NotificationsStubScreen the active backend URLs plus four
 * callbacks. Each callback is remembered with navController, and with userId when its route
 * contains it, so a changed id yields new lambdas.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class NotificationsDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onOpenProfile: (String) -> Unit = remember(navController, userId) {
            { username -> navController.navigate("profile/$userId/$username") }
        }
        val onOpenFollowRequests: () -> Unit = remember(navController, userId) {
            { navController.navigate("follow-requests/$userId") }
        }
        // The viewer's id comes before the post id: user "7" and post "p1" give
        // post/7/comments/p1, the route whose arguments PostCommentsDestination reads.
        val onOpenPostComments: (String) -> Unit = remember(navController, userId) {
            { postId -> navController.navigate("post/$userId/comments/$postId") }
        }
        NotificationsStubScreen(userId, BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onBack, onOpenProfile, onOpenFollowRequests, onOpenPostComments)
    }
}
