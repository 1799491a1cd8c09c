/*
 * Shows the saved-posts screen for a user. SavedPostsRoute reads the userId argument and passes
 * the active endpoints to SavedPostsStubScreen. It also passes callbacks that build routes to
 * profile, likes, comments and private chat. SavedPostsScreen builds the route and runs it with
 * the current entry.
 */
package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

// ========== ЭКРАН СОХРАНЕННЫХ ПОСТОВ ==========
class SavedPostsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // A missing argument falls back to an empty id, which then goes into every route built
        // below.
        val currentUserId = backStackEntry.arguments?.getString("userId") ?: ""
        // Each callback puts currentUserId as the second path segment: with userId "u1", postId
        // "p9" gives post/u1/likes/p9, and an empty id gives post//likes/p9.
        SavedPostsStubScreen(
            currentUserId = currentUserId,
            baseUrl = BackendEndpoints.active.apiBaseUrl,
            wsBaseUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            deepLinkDomain = BackendEndpoints.active.publicWebBaseUrl,
            isDebug = false,
            onBackClick = { navController.popBackStack() },
            onNavigateToProfile = { userName -> navController.navigate("profile/$currentUserId/$userName") },
            onNavigateToPostLikes = { postId -> navController.navigate("post/$currentUserId/likes/$postId") },
            onNavigateToPostComments = { postId -> navController.navigate("post/$currentUserId/comments/$postId") },
            onNavigateToPrivateChat = { chatId, peerId -> navController.navigate("chat/private/$currentUserId/$chatId/$peerId") }
        )
    }
}

/**
 * The `saved/posts/{userId}` route: runs [SavedPostsRoute] for the entry being composed.
 */
@Composable
internal fun SavedPostsScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    // Unlike LiveWatchScreen, this builds a new route on each recomposition instead of remembering
    // it.
    SavedPostsRoute(navController)(backStackEntry)
}
