/*
 * Adapts a reaction toggle for one message and emoji to the overload that takes the user, API,
 * chat and state holders first.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

private suspend fun toggleMessageReaction(
    actionMessage: PrivateChatMessage,
    emoji: String,
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String?>
) {
    // The argument types start with a String, so this call resolves to that overload, not to this
    // function itself.
    toggleMessageReaction(currentUserId, chatsApi, chatId, messages, chatState, actionMessage, emoji)
}
