/*
 * Forwards a message and the chat states to deleteMessage with flagged false, the same arguments
 * removeMessage passes.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage

private suspend fun removeMessageCopy(
    message: PrivateChatMessage,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    messages: MutableState<List<PrivateChatMessage>>,
    context: Context
) {
    // Being private, it is callable only from this file, and the suspending call means it must run
    // inside a coroutine.
    deleteMessage(
        chatsApi = chatsApi,
        chatId = chatId,
        currentUserId = currentUserId,
        chatInfoState = chatInfo,
        messagesState = messages,
        context = context,
        message = message,
        flagged = false
    )
}
