/*
 * Leaves the bootstrap screen for either the auth route or the saved user's feed, removing
 * bootstrap from the back stack so Back cannot return to it.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Куда перенаправить пользователя с экрана bootstrap в зависимости от
 * сохранённой сессии.
 */
internal fun MainActivity.navigateAfterSplash(
    navController: NavHostController,
    statusText: MutableState<String>
) {
    // A forced auth wins over any restorable session, hence the early return.
    if (AppSessionStore.shouldForceAuth(this)) {
        navController.navigate(route = "auth") {
            popUpTo(route = "bootstrap") {
                inclusive = true
            }
        }
        return
    }

    val savedUserId = resolveRestorableUserId()
    if (savedUserId.isNotEmpty()) {
        navController.navigate(route = "main/$savedUserId?tab=feed") {
            popUpTo(route = "bootstrap") {
                inclusive = true
            }
        }
    } else {
        // The status text is set only on this path, not when auth is forced.
        statusText.value = "Переходим на вход..."
        navController.navigate(route = "auth") {
            popUpTo(route = "bootstrap") {
                inclusive = true
            }
        }
    }
}
