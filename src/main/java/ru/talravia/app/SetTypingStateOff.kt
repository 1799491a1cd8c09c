/*
 * Clears the user's typing state in a chat, and runCatching turns any thrown failure into a failed
 * Result.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendChatsApi

private suspend fun setTypingStateOff(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String
) = runCatching {
    api.setTypingState(
        chatId,
        currentUserId,
        false
    )
}
