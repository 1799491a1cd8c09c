/*
 * Deletes a private chat message by calling deleteMessage with its final flag fixed to true. Apart
 * from that flag it matches privateChatDeleteMessageFalse.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun privateChatDeleteMessageTrue(
    message: PrivateChatMessage,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    messagesState: MutableState<List<PrivateChatMessage>>,
    chatStateState: MutableState<String>,
) {
    // The message argument moves from first parameter to second-last argument, ahead of the true
    // flag.
    deleteMessage(chatsApi, chatId, currentUserId, peerUserId, messagesState, chatStateState, message, true)
}
