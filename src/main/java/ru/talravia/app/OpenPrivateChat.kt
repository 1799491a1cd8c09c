/*
 * Opens the private chat with a reel's author by resolving a chat id, then either calls the
 * navigation callback or shows a failure toast.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun messageAuthor(
    reel: ReelFeedItem,
    onOpenPrivateChat: (String, String) -> Unit,
    userId: String,
    chatsApi: BackendChatsApi,
    context: Context,
    messageInFlightIds: MutableState<Set<String>>,
) {
    try {
        val chatId = resolvePrivateChatId(
            userId,
            chatsApi,
            reel.userId,
        )
        // A blank id counts as failure, so no navigation happens.
        if (chatId.isBlank()) {
            showToast(context, "Не удалось открыть чат")
        } else {
            onOpenPrivateChat(chatId, reel.userId)
        }
    } finally {
        // This runs even on exception or cancellation, so the author id cannot stay stuck in the
        // in-flight set.
        messageInFlightIds.value = messageInFlightIds.value - reel.userId
    }
}
