/*
 * Forwards a group message to a chosen target. It builds the source metadata from the group info
 * and sender handles, sends the message under the current user's handle and reports the outcome by
 * toast. Success closes the forward dialog and clears the selected message and the search query,
 * while failure leaves them as they are.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendForwardedGroupMessage(
    source: PrivateChatMessage,
    chatId: String,
    chatsApi: BackendChatsApi,
    currentUserId: String,
    target: ForwardTargetOption,
    chatInfo: MutableState<GroupChatBasic?>,
    senderHandles: MutableState<Map<String, String>>,
    context: Context,
    showForwardTargetDialog: MutableState<Boolean>,
    forwardSourceMessage: MutableState<PrivateChatMessage?>,
    forwardQuery: MutableState<String>,
    isForwardSending: MutableState<Boolean>
) {
    try {
        val sourceMeta = resolveGroupForwardSourceMeta(
            source = source,
            chatId = chatId,
            chatInfo = chatInfo.value,
            senderHandles = senderHandles.value
        )
        // The current user's handle is null when the map has no entry for their id.
        val senderHandle = senderHandles.value[currentUserId]
        val ok = forwardMessageToTargetFromGroup(
            chatsApi = chatsApi,
            currentUserId = currentUserId,
            senderHandle = senderHandle,
            source = source,
            sourceMeta = sourceMeta,
            target = target
        )
        if (ok) {
            toast(context, "Сообщение переслано")
            showForwardTargetDialog.value = false
            forwardSourceMessage.value = null
            forwardQuery.value = ""
        } else {
            toast(context, "Не удалось переслать сообщение")
        }
    } finally {
        // Reached even when forwarding throws, so isForwardSending never stays set.
        isForwardSending.value = false
    }
}
