package ru.talravia.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import ru.talravia.core.network.BackendNotificationsApi

/**
 * The splash of the `bootstrap` route: shows its status line and leaves through
 * [navigateAfterSplash] once composed.
 */
@Composable
internal fun BootstrapScreen(activity: MainActivity, navController: NavHostController) {
    val statusText = remember { mutableStateOf("Загрузка...") }
    LaunchedEffect(activity, navController) {
        activity.navigateAfterSplash(navController, statusText)
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = statusText.value)
    }
}

/**
 * Reports the session's user id as the activity restores it (stored id or Firebase session);
 * nothing is reported when none can be restored. Then polls the badge counters for that id
 * ([refreshNotificationBadge]) until the caller's effect restarts on another id.
 */
internal suspend fun MainActivity.bootstrapSession(
    notificationsApi: BackendNotificationsApi,
    onSessionUserId: (String) -> Unit,
) {
    val userId = resolveRestorableUserId()
    if (userId.isNotEmpty()) {
        onSessionUserId(userId)
    }
    refreshNotificationBadge(this, notificationsApi, mutableStateOf(userId))
}
