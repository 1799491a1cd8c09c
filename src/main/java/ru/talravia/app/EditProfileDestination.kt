/*
 * Shows the profile-edit screen for the user named by the current back-stack entry's `userId`
 * argument. EditProfileScreen takes that entry from LocalViewModelStoreOwner and keeps one
 * EditProfileDestination per navController. Its invoke reads the argument and the active backend
 * URLs, then hands them to EditProfileStubScreen together with a back action.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints

internal class EditProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing `userId` key yields an empty string, which is
        // passed on unchanged.
        val userId = backStackEntry.arguments?.getString("userId").orEmpty()
        EditProfileStubScreen(
            userId = userId,
            httpBaseUrl = BackendEndpoints.active.apiBaseUrl,
            liveWsUrl = BackendEndpoints.active.liveWebSocketBaseUrl,
            mediaBaseUrl = BackendEndpoints.active.publicWebBaseUrl,
            prod = false,
            onBack = { navController.popBackStack() },
        )
    }
}

/**
 * The `profile/edit/{userId}` route's screen: runs [EditProfileDestination] with the back-stack
 * entry the NavHost composes this route for.
 */
@Composable
internal fun AnimatedContentScope.EditProfileScreen(navController: NavHostController) {
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val destination = remember(navController) { EditProfileDestination(navController) }
    with(destination) { invoke(backStackEntry) }
}
