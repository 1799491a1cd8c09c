/*
 * Deletes a message through deleteMessage with flagged set to false, passing the chat info and
 * message list states along unchanged.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun removeMessage(
    actionMessage: PrivateChatMessage,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    messages: MutableState<List<PrivateChatMessage>>,
    context: Context
) {
    // Names differ from deleteMessage's: actionMessage becomes message, chatInfo becomes
    // chatInfoState, messages becomes messagesState.
    deleteMessage(
        chatsApi = chatsApi,
        chatId = chatId,
        currentUserId = currentUserId,
        chatInfoState = chatInfo,
        messagesState = messages,
        context = context,
        message = actionMessage,
        flagged = false
    )
}
