/*
 * Consumes a pending social push by navigating to its route for the signed-in account. It then
 * clears the activity's pending push so the push is handled once.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController

internal class SocialPushEffect(
    private val activity: MainActivity,
    private val navController: NavHostController,
    private val pendingSocialPush: State<SocialPushPayload?>,
    private val activeSessionUserId: MutableState<String>,
) {
    suspend operator fun invoke() {
        val payload = pendingSocialPush.value ?: return
        val currentSessionUserId = activeSessionUserId.value.trim()
        // With no signed-in user, the payload is left pending and nothing is cleared.
        if (currentSessionUserId.isEmpty()) return
        // A push addressed to another account is dropped without navigating.
        if (payload.targetUserId.isNotBlank() && payload.targetUserId != currentSessionUserId) {
            activity.pendingSocialPushFlow.value = null
            return
        }
        // A null route also returns without clearing, so the payload stays pending.
        val targetRoute = payload.navigationRoute(currentSessionUserId) ?: return
        navController.navigate(targetRoute) {
            launchSingleTop = true
        }
        activity.pendingSocialPushFlow.value = null
    }
}
