/*
 * Hosts the sign-in route. AuthScreen builds an AuthDestination, which gives AuthRoute two
 * callbacks. Each callback stores the session id, writes it into a shared state, starts messaging
 * for that id and replaces the auth entry with the main screen. AuthScreen watches the shared
 * state and reports each non-blank id through its own callback.
 */
package ru.talravia.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.feature.auth.AuthRoute

internal class AuthDestination(
    private val restoredUserId: String,
    private val activity: MainActivity,
    private val activeSessionUserId: MutableState<String>,
    private val navController: NavHostController,
    private val forceAuth: Boolean,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // This is non-null only when forceAuth is set and the restored id is not blank. With
        // forceAuth true and restoredUserId "42" it is "42", while forceAuth false or an id of
        // spaces gives null, so AuthRoute gets no continue option.
        val authContinueUserId = restoredUserId.takeIf { forceAuth && it.isNotBlank() }
        // Offered only when re-authentication is forced for an already restored session
        val onContinueSession: (() -> Unit)? = authContinueUserId?.let { continueUserId ->
            remember(activity, continueUserId, activeSessionUserId, navController) {
                {
                    // The forced-auth flag is cleared before the id is stored. Writing
                    // activeSessionUserId triggers AuthScreen's LaunchedEffect, and the inclusive
                    // popUpTo drops auth from the back stack before the profile tab opens.
                    AppSessionStore.setForceAuth(activity, false)
                    AppSessionStore.persistCurrentUserId(activity, continueUserId)
                    activeSessionUserId.value = continueUserId
                    activity.initializeFirebaseMessagingIfConfigured(continueUserId)
                    navController.navigate("main/$continueUserId?tab=profile") {
                        popUpTo("auth") { inclusive = true }
                    }
                }
            }
        }
        // The id is trimmed first, so " 42 " opens main/42?tab=feed, while a blank or
        // whitespace-only id does nothing.
        val onSignedIn: (String) -> Unit = remember(activity, activeSessionUserId, navController) {
            { savedUserId ->
                val trimmedUserId = savedUserId.trim()
                if (trimmedUserId.isNotEmpty()) {
                    AppSessionStore.persistCurrentUserId(activity, trimmedUserId)
                    activeSessionUserId.value = trimmedUserId
                    activity.initializeFirebaseMessagingIfConfigured(trimmedUserId)
                    navController.navigate("main/$trimmedUserId?tab=feed") {
                        popUpTo("auth") { inclusive = true }
                    }
                }
            }
        }
        AuthRoute("Вход", "Продолжить в TALRAVIA", BackendEndpoints.active.apiBaseUrl, BackendEndpoints.active.liveWebSocketBaseUrl, BackendEndpoints.active.publicWebBaseUrl, false, onContinueSession, onSignedIn)
    }
}

/**
 * The `auth` route: runs [AuthDestination] for the entry being composed. A session id it sets is
 * reported through [onSignedIn].
 */
@Composable
internal fun AnimatedContentScope.AuthScreen(
    restoredUserId: String?,
    activity: MainActivity,
    onSignedIn: (String) -> Unit,
    navController: NavHostController,
    forceAuth: Boolean,
) {
    val backStackEntry = currentRouteEntry()
    // The state starts blank, so the effect below stays silent until a callback writes an id.
    // After that it runs again only when the id changes.
    val activeSessionUserId = remember { mutableStateOf("") }
    LaunchedEffect(activeSessionUserId.value) {
        if (activeSessionUserId.value.isNotBlank()) onSignedIn(activeSessionUserId.value)
    }
    // A null restoredUserId becomes empty here, which withholds the continue option.
    with(AuthDestination(restoredUserId.orEmpty(), activity, activeSessionUserId, navController, forceAuth)) {
        invoke(backStackEntry)
    }
}
