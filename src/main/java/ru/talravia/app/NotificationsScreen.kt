package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

/**
 * The `notifications/{userId}` route's screen: runs [NotificationsDestination] with the back-stack
 * entry the NavHost composes this route for.
 */
@Composable
fun AnimatedContentScope.NotificationsScreen(navController: NavHostController) {
    val backStackEntry = currentRouteEntry()
    val destination = remember(navController) { NotificationsDestination(navController) }
    with(destination) { invoke(backStackEntry) }
}
