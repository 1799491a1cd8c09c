/*
 * Passes a typing or stopped-typing signal for one chat and user to updateOutgoingTypingSignal. It
 * also passes the caller's holders for the last sent typing state and the last heartbeat time in
 * milliseconds.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

internal fun sendTypingSignal(
    scope: CoroutineScope,
    lastSentTypingState: MutableState<Boolean>,
    lastSentTypingHeartbeatAtMs: MutableState<Long>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    typing: Boolean
) {
    // The trailing flag is left at its default value
    updateOutgoingTypingSignal(
        scope,
        lastSentTypingState,
        lastSentTypingHeartbeatAtMs,
        chatsApi,
        chatId,
        currentUserId,
        typing
    )
}
