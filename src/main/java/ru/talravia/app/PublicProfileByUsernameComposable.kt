/*
 * Shows a public profile reached by username alone, with no viewer id. The route's username is
 * passed as the screen's userId, currentUserId is left empty, and only back and reel navigation
 * are wired.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

    internal class PublicProfileByUsernameComposable(private val navController: NavHostController) {
        @Composable
        fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
            val username = backStackEntry.arguments?.getString("username") ?: ""
            val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
            val onOpenReel = remember(navController) {
                { reelId: String -> navController.navigate("reel/$reelId") }
            }

            PublicProfileStubScreen(
                userId = username,
                currentUserId = "",
                baseUrl = BackendEndpoints.active.apiBaseUrl,
                wsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
                defaultMediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
                isLight = false,
                onBack = onBack,
                onOpenReel = onOpenReel,
            )
        }
    }

/**
 * The `profile/{username}` route's screen (also reached by the `/u/{username}` links): runs
 * [PublicProfileByUsernameComposable] with the back-stack entry the NavHost composes this route for.
 */
@Composable
internal fun AnimatedContentScope.UsernameProfileScreen(navController: NavHostController) {
    // The NavHost provides the back-stack entry as the view-model store owner. This cast throws if
    // the code runs where the owner is absent or is not a NavBackStackEntry.
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    // remember keeps one wrapper per controller across recompositions instead of building a new
    // one each time.
    remember(navController) { PublicProfileByUsernameComposable(navController) }.Content(this, backStackEntry)
}
