/*
 * Handles a tap on Confirm for one pending follow request. It marks the user in confirmingUserIds
 * and confirms through the notifications API in a coroutine. On success it removes the user from
 * the list and updates the screen message; finally clears the mark whatever the outcome.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendNotificationsApi
import ru.talravia.core.network.PublicUserSummary

private fun followRequestsConfirmClick(
    confirmInProgress: Boolean,
    deleteInProgress: Boolean,
    user: PublicUserSummary,
    scope: CoroutineScope,
    confirmingUserIds: MutableState<Set<String>>,
    notificationsApi: BackendNotificationsApi,
    userId: String,
    users: MutableState<List<PublicUserSummary>>,
    screenState: MutableState<String>,
    context: Context,
) {
                        // Ignored while a confirm or delete for this row is running.
                        if (confirmInProgress || deleteInProgress) return
                        confirmingUserIds.value = confirmingUserIds.value + user.id
                        scope.launch {
                            try {
                                val result = notificationsApi.confirmFollowRequest(userId, user.id)
                                val ok = result.getOrDefault(false)
                                if (ok) {
                                    users.value = users.value.filterNot { it.id == user.id }
                                    // Removing the last request, going from one user to zero,
                                    // shows the no-requests message; otherwise the message is set
                                    // to an empty string.
                                    screenState.value = if (users.value.isEmpty()) "Нет заявок" else ""
                                } else {
                                    Toast.makeText(context, "Не удалось подтвердить заявку", Toast.LENGTH_SHORT).show()
                                }
                            } finally {
                                confirmingUserIds.value = confirmingUserIds.value - user.id
                            }
                        }
}
