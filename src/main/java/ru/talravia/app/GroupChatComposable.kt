/*
 * Builds the group chat destination: it reads the current user id and chat id from the back-stack
 * entry's arguments and turns each outgoing action into a navigation call. Most of these routes
 * put the current user id in front of the target. The callbacks and the active backend endpoints
 * then go to GroupChatStubScreen. GroupChatScreen is the route entry, and it builds a new
 * GroupChatComposable on every composition before calling Content.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

    internal class GroupChatComposable(private val navController: NavHostController) {
        @Composable
        fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // A missing argument becomes an empty string, so the routes built below would then
            // carry an empty user segment, as in "profile//alice".
            val userId = backStackEntry.arguments?.getString("currentUserId") ?: ""
            val chatId = backStackEntry.arguments?.getString("chatId") ?: ""
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // The lambda is keyed on userId as well as on the controller, so an entry for a
            // different user rebuilds it and the old id does not stay captured. For example, user
            // 7 opening "bob" navigates to "profile/7/bob".
            val onOpenUserProfileByUsername = remember(navController, userId) {
                { username: String -> navController.navigate("profile/$userId/$username") }
            }
            val onOpenChat = remember(navController, userId) {
                { nextChatId: String -> navController.navigate("chat/group/$userId/$nextChatId") }
            }
            val onOpenReel = remember(navController) {
                { reelId: String -> navController.navigate("reel/$reelId") }
            }
            val onOpenStoryViewer = remember(navController, userId) {
                { storyToken: String -> navController.navigate("story/$userId/$storyToken") }
            }
            val onOpenPostComments = remember(navController, userId) {
                { postId: String -> navController.navigate("post/$userId/comments/$postId") }
            }
            // This callback takes no argument and always opens the current user's map route.
            val onOpenPinnedProfile = remember(navController, userId) {
                { navController.navigate("map/$userId") }
            }

            GroupChatStubScreen(
                userId = userId,
                chatId = chatId,
                baseUrl = BackendEndpoints.active.apiBaseUrl,
                wsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
                defaultMediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
                isLight = false,
                onBack = onBack,
                onOpenUserProfileByUsername = onOpenUserProfileByUsername,
                onOpenChat = onOpenChat,
                onOpenReel = onOpenReel,
                onOpenStoryViewer = onOpenStoryViewer,
                onOpenPostComments = onOpenPostComments,
                onOpenPinnedProfile = onOpenPinnedProfile,
            )
        }
    }

/**
 * The `chat/group/{currentUserId}/{chatId}` route: runs [GroupChatComposable] for the entry being
 * composed.
 */
@Composable
internal fun AnimatedContentScope.GroupChatScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    GroupChatComposable(navController).Content(this, backStackEntry)
}
