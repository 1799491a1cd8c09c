/*
 * Wraps the deletion overload for a message picked from an action, passing the shared list and
 * chat state first and the target message after them.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun deleteMessage(
    actionMessage: PrivateChatMessage,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>
) {
    // The flag is fixed to false, so this entry point never asks for removal for everyone.
    deleteMessage(chatsApi, chatId, currentUserId, peerUserId, messages, chatState, actionMessage, deleteForEveryone = false)
}
