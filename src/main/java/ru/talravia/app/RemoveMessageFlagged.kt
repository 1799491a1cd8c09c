/*
 * Same delete path as removeMessage, differing only in passing flagged as true to deleteMessage.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun removeMessageFlagged(
    message: PrivateChatMessage,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    messages: MutableState<List<PrivateChatMessage>>,
    context: Context
) {
    // The flag is the only argument that changes; chat info, message list and context pass through
    // as given, so any state update depends on deleteMessage.
    deleteMessage(
        chatsApi = chatsApi,
        chatId = chatId,
        currentUserId = currentUserId,
        chatInfoState = chatInfo,
        messagesState = messages,
        context = context,
        message = message,
        flagged = true
    )
}
