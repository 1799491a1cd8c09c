/*
 * Renders the main tabbed screen for one navigation back-stack entry and turns each navigation
 * request from that screen into a route on the shared NavHostController. Content reads the user id
 * and starting tab from the entry's arguments and builds one remembered callback per destination.
 * It then hands them all, with fixed endpoint settings, to MainTabsScaffold. Every callback only
 * calls navigate; none pops the stack.
 */
package ru.talravia.app

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class MainActivityOnCreate5(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // A missing argument becomes an empty string, which every user-scoped route below then
        // embeds unchanged.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        // A missing tab and a blank tab both fall back to "feed", so MainTabsScaffold always
        // receives a non-empty initial tab.
        val tab = backStackEntry.arguments?.getString("tab").orEmpty()
            .ifBlank { "feed" }
        // Each callback is remembered under the values it captures, so the scaffold gets the same
        // lambda across recompositions and a new one only when the controller or user id changes;
        // onSettings needs no user key because its route does not use it.
        val onProfile = remember(navController, userId) {
            { username: String -> navController.navigate("profile/$userId/$username") }
        }
        val onSettings = remember(navController) { { navController.navigate("profile/settings") } }
        val onEditProfile = remember(navController) {
            { editUserId: String -> navController.navigate("profile/edit/$editUserId") }
        }
        val onCreatePost = remember(navController, userId) {
            { mode: String ->
                val safeMode = mode.trim().ifBlank { "post" }
                navController.navigate("create/$userId?mode=$safeMode")
            }
        }
        val onSavedPosts = remember(navController) {
            { postsUserId: String -> navController.navigate("saved/posts/$postsUserId") }
        }
        val onReel = remember(navController) { { reelId: String -> navController.navigate("reel/$reelId") } }
        val onChat = remember(navController, userId) {
            { chatId: String, peerUserId: String -> navController.navigate("chat/private/$userId/$chatId/$peerUserId") }
        }
        val onGroupChat = remember(navController, userId) {
            { chatId: String -> navController.navigate("chat/group/$userId/$chatId") }
        }
        val onHashtag = remember(navController, userId) {
            { hashtag: String ->
                val encoded = Uri.encode(hashtag)
                navController.navigate("hashtag/$userId/$encoded")
            }
        }
        val onMap = remember(navController, userId) { { navController.navigate("map/$userId") } }
        val onEvent = remember(navController, userId) {
            { eventId: String ->
                val safeId = eventId.trim()
                // A blank event id is dropped without navigating; " 7 " opens event/42/7 after
                // trimming and encoding.
                if (safeId.isNotEmpty()) {
                    navController.navigate("event/$userId/${Uri.encode(safeId)}")
                }
            }
        }
        val onLiveWatch = remember(navController, userId) {
            { streamId: String -> navController.navigate("live/watch/$userId/$streamId") }
        }
        val onLiveHost = remember(navController, userId) {
            { streamId: String -> navController.navigate("live/host/$userId/$streamId") }
        }
        val onStory = remember(navController, userId) {
            { storyId: String -> navController.navigate("story/$userId/$storyId") }
        }
        val onNotifications = remember(navController, userId) {
            { navController.navigate("notifications/$userId") }
        }
        val onLikes = remember(navController, userId) {
            { postId: String -> navController.navigate("post/$userId/likes/$postId") }
        }
        val onComments = remember(navController, userId) {
            { postId: String -> navController.navigate("post/$userId/comments/$postId") }
        }
        // Debug tools are switched off, and the endpoints are the ones resolved at start.
        MainTabsScaffold(
            currentUserId = userId,
            initialTab = tab,
            apiBaseUrl = BackendEndpoints.active.apiBaseUrl,
            wsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            publicSiteUrl = BackendEndpoints.active.publicWebBaseUrl,
            debugToolsEnabled = false,
            onOpenProfile = onProfile,
            onOpenSettings = onSettings,
            onEditProfile = onEditProfile,
            onCreatePost = onCreatePost,
            onOpenSavedPosts = onSavedPosts,
            onOpenReel = onReel,
            onOpenChat = onChat,
            onOpenGroupChat = onGroupChat,
            onOpenHashtag = onHashtag,
            onOpenMap = onMap,
            onOpenEvent = onEvent,
            onOpenLiveWatch = onLiveWatch,
            onOpenLiveHost = onLiveHost,
            onOpenStory = onStory,
            onOpenNotifications = onNotifications,
            onOpenLikes = onLikes,
            onOpenComments = onComments,
        )
    }

}

/**
 * The `main/{userId}?tab={tab}` route: runs [MainActivityOnCreate5] for the entry being composed.
 */
@Composable
internal fun AnimatedContentScope.MainScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    with(MainActivityOnCreate5(navController)) { Content(backStackEntry) }
}
