/*
 * Toggles the current user's emoji reaction on one message using an optimistic update. The new
 * reaction map is written into the shared messages list right away, and then the matching backend
 * call runs. If that call fails, the message's original reactions are restored and a toast is
 * shown. All of this runs in the given coroutine scope, and message is the snapshot taken when the
 * handler was built.
 */
package ru.talravia.app

import android.content.Context
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi

private class EmojiReactionSelected(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val message: ru.talravia.core.network.PrivateChatMessage,
    private val currentUserId: String,
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val messages: androidx.compose.runtime.MutableState<List<ru.talravia.core.network.PrivateChatMessage>>,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        val selectedEmoji = emoji.trim()
        // Blank input is ignored, so whitespace alone never becomes a reaction.
        if (selectedEmoji.isEmpty()) return
        coroutineScope.launch {
            // Choosing the same emoji again removes the user's reaction
            val previousReaction = message.reactions[currentUserId]?.trim()
            // Example: reactions are {u1 to "👍"} and u1 picks " 👍 ", which trims to "👍" and equals
            // the previous reaction, so u1's entry is dropped. Picking "❤" would replace it
            // instead.
            val nextReactions = if (previousReaction == selectedEmoji) {
                message.reactions - currentUserId
            } else {
                message.reactions + (currentUserId to selectedEmoji)
            }

            // Update locally first, roll back if the backend call fails
            messages.value = messages.value.map { item ->
                if (item.id.trim() == message.id.trim()) {
                    item.copy(reactions = nextReactions)
                } else {
                    item
                }
            }

            // The same condition as above chooses clear or set, and getOrDefault(false) makes a
            // failed Result count as not saved.
            val reactionSaved = if (previousReaction == selectedEmoji) {
                chatsApi.clearMessageReaction(
                    chatId = chatId,
                    messageId = message.id,
                    userId = currentUserId,
                ).getOrDefault(false)
            } else {
                chatsApi.setMessageReaction(
                    chatId = chatId,
                    messageId = message.id,
                    userId = currentUserId,
                    emoji = selectedEmoji,
                ).getOrDefault(false)
            }

            if (!reactionSaved) {
                messages.value = messages.value.map { item ->
                    if (item.id.trim() == message.id.trim()) {
                        // Rollback uses the reactions of the captured message, not the list's
                        // current value.
                        item.copy(reactions = message.reactions)
                    } else {
                        item
                    }
                }
                toast(context, "Не удалось обновить реакцию")
            }
        }
    }
}
