package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * The `notifications/{userId}` route's screen: runs [NotificationsDestination] with the back-stack
 * entry the NavHost composes this route for (it provides the entry as the view-model store owner).
 */
@Composable
fun AnimatedContentScope.NotificationsScreen(navController: NavHostController) {
    val backStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry
    val destination = remember(navController) { NotificationsDestination(navController) }
    with(destination) { invoke(backStackEntry) }
}
