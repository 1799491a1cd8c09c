/*
 * Renders the private chat screen for a back-stack entry, reading the current user, chat and peer
 * ids from its arguments and wiring the screen's navigation requests to the shared
 * NavHostController. Unlike the tab screen it also gets a back callback, and every other callback
 * pushes a new route.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class MainActivityOnCreate51(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // Missing ids become empty strings and are passed to the screen and the routes as they
        // are.
        val currentUserId = backStackEntry.arguments?.getString("currentUserId").orEmpty()
        val chatId = backStackEntry.arguments?.getString("chatId").orEmpty()
        val peerUserId = backStackEntry.arguments?.getString("peerUserId").orEmpty()
        // The explicit function type keeps the remembered value as () -> Unit, discarding the
        // Boolean that popBackStack returns.
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        // Keyed on currentUserId, so a different user id builds a new callback; onReel omits that
        // key because its route does not embed it.
        val onProfile = remember(navController, currentUserId) {
            { username: String -> navController.navigate("profile/$currentUserId/$username") }
        }
        val onGroupChat = remember(navController, currentUserId) {
            { targetChatId: String -> navController.navigate("chat/group/$currentUserId/$targetChatId") }
        }
        val onReel = remember(navController) { { reelId: String -> navController.navigate("reel/$reelId") } }
        val onStory = remember(navController, currentUserId) {
            { storyId: String -> navController.navigate("story/$currentUserId/$storyId") }
        }
        val onComments = remember(navController, currentUserId) {
            { postId: String -> navController.navigate("post/$currentUserId/comments/$postId") }
        }
        val onMap = remember(navController, currentUserId) { { navController.navigate("map/$currentUserId") } }
        PrivateChatStubScreen(
            currentUserId = currentUserId,
            chatId = chatId,
            peerUserId = peerUserId,
            apiBaseUrl = BackendEndpoints.active.apiBaseUrl,
            wsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            publicSiteUrl = BackendEndpoints.active.publicWebBaseUrl,
            debugToolsEnabled = false,
            onBack = onBack,
            onOpenProfile = onProfile,
            onOpenGroupChat = onGroupChat,
            onOpenReel = onReel,
            onOpenStory = onStory,
            onOpenComments = onComments,
            onOpenMap = onMap,
        )
    }

}

/**
 * The `chat/private/{currentUserId}/{chatId}/{peerUserId}` route: runs [MainActivityOnCreate51] for
 * the entry being composed.
 */
@Composable
internal fun AnimatedContentScope.PrivateChatScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    with(MainActivityOnCreate51(navController)) { Content(backStackEntry) }
}
