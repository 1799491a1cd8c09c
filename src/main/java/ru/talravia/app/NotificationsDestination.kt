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
        // A missing "userId" argument becomes an empty string rather than null, so every route
        // built below still formats, just with an empty segment.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        val navController = navController
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val navController2 = navController
        // userId is a remember key, so the cached lambda is rebuilt when the entry carries a
        // different user instead of navigating with the old id.
        val onOpenProfile: (String) -> Unit = remember(navController2, userId) {
            { username -> navController2.navigate("profile/$userId/$username") }
        }
        val navController3 = navController
        val onOpenFollowRequests: () -> Unit = remember(navController3, userId) {
            { navController3.navigate("follow-requests/$userId") }
        }
        val navController4 = navController
        val onOpenPostComments: (String) -> Unit = remember(navController4, userId) {
            { postId -> navController4.navigate("post/$userId/comments/$postId") }
        }
        NotificationsStubScreen(userId, BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onBack, onOpenProfile, onOpenFollowRequests, onOpenPostComments)
    }
}
