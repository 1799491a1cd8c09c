/*
 * Clears the current user's typing flag in a chat and wraps any thrown exception in an outer
 * Result around the API's own Result.
 */
package ru.talravia.app

import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

internal suspend fun CoroutineScope.setGroupTypingStateResult(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String
): Result<Result<Boolean>> = runCatching {
    chatsApi.setTypingState(chatId = chatId, userId = currentUserId, isTyping = false)
}
