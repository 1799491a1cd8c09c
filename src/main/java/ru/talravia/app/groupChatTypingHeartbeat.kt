/*
 * Turns a boolean into an outgoing group typing signal by forwarding every argument unchanged to
 * updateOutgoingGroupTypingSignal, with value passed as isTyping. The last-sent state and
 * heartbeat-time holders are passed straight through, so callers reuse the same instances between
 * calls.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic

internal fun groupChatTypingHeartbeat(
    coroutineScope: CoroutineScope,
    chatInfo: MutableState<GroupChatBasic?>,
    lastSentTypingState: MutableState<Boolean?>,
    lastSentTypingHeartbeatAtMs: MutableState<Long>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    value: Boolean
) {
    updateOutgoingGroupTypingSignal(
        coroutineScope = coroutineScope,
        chatInfo = chatInfo,
        lastSentTypingState = lastSentTypingState,
        lastSentTypingHeartbeatAtMs = lastSentTypingHeartbeatAtMs,
        chatsApi = chatsApi,
        chatId = chatId,
        currentUserId = currentUserId,
        isTyping = value
    )
}
