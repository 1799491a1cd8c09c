/*
 * Forwards one private chat message to a chosen target through forwardMessageToTarget, then
 * updates the forward dialog state based on the boolean it returns. Success closes the dialog and
 * clears the source and query, while failure leaves them as they are. A toast reports the result
 * in either case, and the sending flag is cleared at the end.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun privateChatForwardSend(
    source: PrivateChatMessage,
    target: ForwardTargetOption,
    context: Context,
    chatsApi: BackendChatsApi,
    currentUserId: String,
    peerUserId: String,
    currentUsernameState: MutableState<String>,
    peerHandleState: MutableState<String>,
    showForwardTargetDialogState: MutableState<Boolean>,
    forwardSourceMessageState: MutableState<PrivateChatMessage?>,
    forwardQueryState: MutableState<String>,
    isForwardSendingState: MutableState<Boolean>,
) {
    // The finally block resets isForwardSendingState even if forwardMessageToTarget throws, but
    // any exception still reaches the caller.
    try {
        val ok = forwardMessageToTarget(
            chatsApi,
            currentUserId,
            peerUserId,
            currentUsernameState,
            peerHandleState,
            source,
            target,
        )
        // Only on success are the dialog visibility, source message and search query reset. On
        // failure the dialog keeps the same source and query.
        if (ok) {
            Toast.makeText(context, "Сообщение переслано", Toast.LENGTH_SHORT).show()
            showForwardTargetDialogState.value = false
            forwardSourceMessageState.value = null
            forwardQueryState.value = ""
        } else {
            Toast.makeText(context, "Не удалось переслать сообщение", Toast.LENGTH_SHORT).show()
        }
    } finally {
        // This function only sets the flag to false and never sets it to true.
        isForwardSendingState.value = false
    }
}
