package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi

/** How often an ongoing "typing" is sent again so the peer's indicator does not expire. */
internal const val TYPING_HEARTBEAT_MS = 4_000L

/**
 * Tells the server whether [currentUserId] is typing in [chatId]. A state equal to the last one
 * sent is not sent again, except "typing" once its heartbeat is due, or when [force] is set.
 * Failures are dropped: the indicator is best effort.
 */
internal fun updateOutgoingTypingSignal(
    scope: CoroutineScope,
    lastSentTypingState: MutableState<Boolean>,
    lastSentTypingHeartbeatAtMs: MutableState<Long>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    typing: Boolean,
    force: Boolean = false,
) {
    val now = System.currentTimeMillis()
    val heartbeatDue = typing && now - lastSentTypingHeartbeatAtMs.value >= TYPING_HEARTBEAT_MS
    if (!force && typing == lastSentTypingState.value && !heartbeatDue) return
    lastSentTypingState.value = typing
    lastSentTypingHeartbeatAtMs.value = if (typing) now else 0L
    scope.launch { chatsApi.setTypingState(chatId, currentUserId, typing) }
}
