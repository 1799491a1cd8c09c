/*
 * Click handler that deletes one follow request in the background. It marks the user as deleting,
 * launches the API call in the given scope, then either removes the user from the shared list or
 * shows a toast, and clears the deleting mark in every outcome.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.PublicUserSummary

private class FollowRequestDeleteClick(
    private val confirmInProgress: Boolean,
    private val deleteInProgress: Boolean,
    private val user: PublicUserSummary,
    private val scope: CoroutineScope,
    private val deletingUserIds: MutableState<Set<String>>,
    private val api: BackendNotificationsApi,
    private val userId: String,
    private val users: MutableState<List<PublicUserSummary>>,
    private val screenState: MutableState<String>,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // Both flags are captured when the handler is built, so a click on a busy row sends no
        // second request.
        if (confirmInProgress || deleteInProgress) {
            return
        }
        deletingUserIds.value = deletingUserIds.value + user.id
        scope.launch {
            try {
                // A failed request counts as "not deleted"
                api.deleteFollowRequest(userId, user.id)
                    .getOrDefault(false)
                    .let { deleted ->
                        if (deleted) {
                            users.value = users.value.filterNot { item -> item.id == user.id }
                            // Blank text while users remain; the message appears only once the
                            // list is empty.
                            screenState.value = if (users.value.isEmpty()) "Нет заявок" else ""
                        } else {
                            Toast.makeText(context, "Не удалось удалить заявку", Toast.LENGTH_SHORT).show()
                        }
                    }
            } finally {
                // Runs even if the call throws, so the row never stays stuck in the deleting
                // state.
                deletingUserIds.value = deletingUserIds.value - user.id
            }
        }
    }
}
