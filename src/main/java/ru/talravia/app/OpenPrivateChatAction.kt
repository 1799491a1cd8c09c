/*
 * Resolves the private chat between the current user and a reel's author, then opens it through
 * the callback, or shows a toast when the id comes back blank.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun openPrivateChatAction(
    reel: ReelFeedItem,
    onOpenPrivateChat: (String, String) -> Unit,
    chatsApi: BackendChatsApi,
    userId: String,
    context: Context,
    messageInFlightIds: MutableState<Set<String>>,
) {
    try {
        val chatId = resolvePrivateChatId(userId, chatsApi, reel.userId)
        if (chatId.isBlank()) {
            toast(context, "Не удалось открыть чат")
        } else {
            onOpenPrivateChat(chatId, reel.userId)
        }
    } finally {
        // Runs even if resolution throws, so the author's id is not left marked in flight.
        messageInFlightIds.value = messageInFlightIds.value - reel.userId
    }
}
