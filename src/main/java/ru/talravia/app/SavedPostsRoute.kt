package ru.talravia.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

// ========== ЭКРАН СОХРАНЕННЫХ ПОСТОВ ==========
class SavedPostsRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // This reads "userId", not "viewerUserId"; if absent, the empty string becomes an empty
        // path segment in every route built below.
        val currentUserId = backStackEntry.arguments?.getString("userId") ?: ""
        // Every target route puts the current user id first, then the item ids.
        SavedPostsStubScreen(
            currentUserId = currentUserId,
            baseUrl = "https://api.stream-host.example",
            wsBaseUrl = "wss://api.stream-host.example/live/ws",
            deepLinkDomain = "https://links.example",
            isDebug = false,
            onBackClick = { navController.popBackStack() },
            onNavigateToProfile = { userName -> navController.navigate("profile/$currentUserId/$userName") },
            onNavigateToPostLikes = { postId -> navController.navigate("post/likes/$currentUserId/$postId") },
            onNavigateToPostComments = { postId -> navController.navigate("post/comments/$currentUserId/$postId") },
            onNavigateToPrivateChat = { chatId, peerId -> navController.navigate("chat/private/$currentUserId/$chatId/$peerId") }
        )
    }
}
