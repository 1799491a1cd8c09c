/*
 * Sets or clears the current user's emoji reaction on a message, updating the list at once and
 * restoring the old reactions with a toast if the server does not report success.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun toggleMessageReaction(
    emoji: String,
    actionMessage: PrivateChatMessage,
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    context: Context
) {
    val normalizedEmoji = emoji.trim()
    // A blank or whitespace-only emoji does nothing and sends no request.
    if (normalizedEmoji.isEmpty()) {
        return
    }
    val currentReaction = actionMessage.reactions[currentUserId]?.trim()
    // Picking the same emoji again removes it: with reactions {u1: 👍}, choosing 👍 gives {} while 👎
    // gives {u1: 👎}.
    val nextReactions = if (currentReaction == normalizedEmoji) {
        actionMessage.reactions - currentUserId
    } else {
        actionMessage.reactions + (currentUserId to normalizedEmoji)
    }

    // Optimistic update; reverted below if the request fails
    messages.value = messages.value.map { message ->
        if (message.id.trim() == actionMessage.id.trim()) message.copy(reactions = nextReactions) else message
    }

    val apiResult = if (currentReaction == normalizedEmoji) {
        chatsApi.clearMessageReaction(chatId, actionMessage.id, currentUserId)
    } else {
        chatsApi.setMessageReaction(chatId, actionMessage.id, currentUserId, normalizedEmoji)
    }

    // A failed Result counts as false, so both an exception and a false reply roll back to the
    // reactions held in actionMessage.
    if (apiResult.getOrDefault(false).not()) {
        messages.value = messages.value.map { message ->
            if (message.id.trim() == actionMessage.id.trim()) {
                message.copy(reactions = actionMessage.reactions)
            } else {
                message
            }
        }
        toast(context, "Не удалось обновить реакцию")
    }
}
