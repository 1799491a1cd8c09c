/*
 * Shows a single reel and turns its taps into navigation routes. ReelScreen takes the back-stack
 * entry from LocalViewModelStoreOwner and keeps one ReelDestination per activity and navController
 * pair. Its invoke reads `reelId` and resolves the signed-in user through AppSessionStore, then
 * passes both with the active backend URLs to ReelStubScreen. Each callback trims that user id
 * before building a route from it.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

private class ReelDestination(
    private val activity: MainActivity,
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val reelId = backStackEntry.arguments?.getString("reelId").orEmpty()
        // The user id is resolved again on every recomposition. The screen receives the untrimmed
        // value, while the routes use the trimmed one.
        val currentUserId = AppSessionStore.resolveCurrentUserId(activity)
        ReelStubScreen(
            userId = currentUserId,
            reelId = reelId,
            httpBaseUrl = BackendEndpoints.active.apiBaseUrl,
            liveWsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            mediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
            prod = false,
            onBack = { navController.popBackStack() },
            onProfile = { authorUsername ->
                val normalizedUserId = currentUserId.trim()
                if (normalizedUserId.isNotEmpty()) {
                    // With a user, such as " u1 " and author "alice", this builds
                    // "profile/u1/alice". With a blank user, the shorter route below is used
                    // instead.
                    navController.navigate("profile/$normalizedUserId/$authorUsername")
                } else {
                    navController.navigate("profile/$authorUsername")
                }
            },
            onLikes = { postId ->
                val normalizedUserId = currentUserId.trim()
                if (normalizedUserId.isNotEmpty()) {
                    // Likes, comments and chat need a signed-in user, so with a blank id these
                    // taps do nothing.
                    navController.navigate("post/$normalizedUserId/likes/$postId")
                }
            },
            onComments = { postId ->
                val normalizedUserId = currentUserId.trim()
                if (normalizedUserId.isNotEmpty()) {
                    navController.navigate("post/$normalizedUserId/comments/$postId")
                }
            },
            onChat = { chatId, peerUserId ->
                val normalizedUserId = currentUserId.trim()
                if (normalizedUserId.isNotEmpty()) {
                    navController.navigate("chat/private/$normalizedUserId/$chatId/$peerUserId")
                }
            },
        )
    }
}

/** The `reel/{reelId}` route's screen (and its deep links): runs [ReelDestination] with the route's back-stack entry. */
@Composable
fun AnimatedContentScope.ReelScreen(activity: MainActivity, navController: NavHostController) {
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val destination = remember(activity, navController) { ReelDestination(activity, navController) }
    with(destination) { invoke(backStackEntry) }
}
