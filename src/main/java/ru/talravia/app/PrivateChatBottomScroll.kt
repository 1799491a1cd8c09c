package ru.talravia.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PrivateChatMessage

// Scrolls to the newest message and marks everything up to it as seen.
internal suspend fun privateChatBottomScroll(
    listState: LazyListState,
    messages: MutableState<List<PrivateChatMessage>>,
    unreadCount: MutableState<Int>,
    lastSeenNewestMessageId: MutableState<String?>
) {
    // Waits for the scroll to finish before clearing the unread state.
    scrollPrivateChatToBottom(listState, messages, animated = true)
    unreadCount.value = 0
    // Read after the scroll, so messages that arrived during it also count as seen. Null when the
    // list is empty.
    lastSeenNewestMessageId.value = messages.value.lastOrNull()?.id
}
