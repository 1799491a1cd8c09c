/*
 * Toggles an emoji reaction on one message, which is fixed when the class is built. Each picked
 * emoji runs toggleMessageReaction against the shared messages and chat state.
 */
package ru.talravia.app

import kotlinx.coroutines.launch
import ru.talravia.core.network.PrivateChatMessage

internal class PrivateChatReactionPicker(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val message: PrivateChatMessage,
    private val currentUserId: String,
    private val chatsApi: ru.talravia.core.network.BackendChatsApi,
    private val chatId: String,
    private val messages: androidx.compose.runtime.MutableState<List<PrivateChatMessage>>,
    private val chatState: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        // Each pick starts its own coroutine in the given scope, so invoke returns at once.
        coroutineScope.launch {
            toggleMessageReaction(currentUserId, chatsApi, chatId, messages, chatState, message, emoji)
        }
    }
}
