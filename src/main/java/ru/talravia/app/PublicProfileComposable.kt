/*
 * Shows another user's profile as seen by a signed-in viewer: the route supplies the viewer's id
 * and the profile's username. Every action except back and reel opening becomes a navigation call
 * whose route embeds the viewer id. ProfileScreen takes the back-stack entry from the view-model
 * store owner, keeps one PublicProfileComposable per controller, and calls Content. Content passes
 * the username as the screen's userId and the viewer id as currentUserId, along with the active
 * backend endpoints.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

    internal class PublicProfileComposable(private val navController: NavHostController) {
        @Composable
        fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            // Here userId is the viewer, not the profile owner, and the profile being shown is
            // identified only by username.
            val userId = backStackEntry.arguments?.getString("viewerUserId") ?: ""
            val username = backStackEntry.arguments?.getString("username") ?: ""
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            // The tab travels as a query parameter, so viewer 5 and tab "feed" give
            // "main/5?tab=feed".
            val openCrossroadsScreen = remember(navController, userId) {
                { tab: String -> navController.navigate("main/$userId?tab=$tab") }
            }
            val onOpenReel = remember(navController) {
                { reelId: String -> navController.navigate("reel/$reelId") }
            }
            val onOpenUserProfileByUsername = remember(navController, userId) {
                { nextUsername: String -> navController.navigate("profile/$userId/$nextUsername") }
            }
            // Takes the chat id and the peer's id, and both go into the path after the viewer id,
            // as in "chat/private/5/c9/8".
            val onOpenPrivateChat = remember(navController, userId) {
                { nextChatId: String, peerUserId: String ->
                    navController.navigate("chat/private/$userId/$nextChatId/$peerUserId")
                }
            }
            val onOpenPostLikes = remember(navController, userId) {
                { postId: String -> navController.navigate("post/$userId/likes/$postId") }
            }
            val onOpenPostComments = remember(navController, userId) {
                { postId: String -> navController.navigate("post/$userId/comments/$postId") }
            }
            val onOpenStoryViewer = remember(navController, userId) {
                { storyToken: String -> navController.navigate("story/$userId/$storyToken") }
            }
            val onOpenLiveViewer = remember(navController, userId) {
                { streamId: String -> navController.navigate("live/watch/$userId/$streamId") }
            }
            val onOpenPinnedProfile = remember(navController, userId) { { navController.navigate("map/$userId") } }
            // Only the event id is trimmed and encoded before it goes into a path segment. A blank
            // id navigates nowhere, and " a/b c " becomes "event/5/a%2Fb%20c", so the slash cannot
            // split the segment.
            val onOpenEventProfile = remember(navController, userId) {
                { eventId: String ->
                    val safeId = eventId.trim()
                    if (safeId.isNotEmpty()) {
                        navController.navigate("event/$userId/${Uri.encode(safeId)}")
                    }
                }
            }

            PublicProfileStubScreen(
                userId = username,
                currentUserId = userId,
                baseUrl = BackendEndpoints.active.apiBaseUrl,
                wsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
                defaultMediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
                isLight = false,
                onBack = onBack,
                openCrossroadsScreen = openCrossroadsScreen,
                onOpenReel = onOpenReel,
                onOpenUserProfileByUsername = onOpenUserProfileByUsername,
                onOpenPrivateChat = onOpenPrivateChat,
                onOpenPostLikes = onOpenPostLikes,
                onOpenPostComments = onOpenPostComments,
                onOpenStoryViewer = onOpenStoryViewer,
                onOpenLiveViewer = onOpenLiveViewer,
                onOpenPinnedProfile = onOpenPinnedProfile,
                onOpenEventProfile = onOpenEventProfile,
            )
        }
    }

/**
 * The `profile/{viewerUserId}/{username}` route's screen: runs [PublicProfileComposable] with the
 * back-stack entry the NavHost composes this route for (it provides the entry as the view-model
 * store owner).
 */
@Composable
internal fun AnimatedContentScope.ProfileScreen(navController: NavHostController) {
    // Throws when the current view-model store owner is not a NavBackStackEntry, so this must run
    // inside a NavHost destination.
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    remember(navController) { PublicProfileComposable(navController) }.Content(this, backStackEntry)
}
