/*
 * Sends the current location as a chat message, then scrolls the list to the newest item with
 * animation. The sending flag is cleared afterwards whether the send and scroll finish normally,
 * throw, or are cancelled.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendLocationAndScrollToBottom(
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    listState: LazyListState,
    isSending: MutableState<Boolean>
) {
    try {
        // Scrolling waits until this suspending send returns, so it runs against the messages
        // state as the send left it.
        sendCurrentLocationMessage(
            context = context,
            chatsApi = chatsApi,
            chatId = chatId,
            currentUserId = currentUserId,
            peerUserId = peerUserId,
            userApi = userApi,
            actionAlertContent = actionAlertContent,
            chatState = chatState,
            currentUsername = currentUsername,
            messages = messages,
            canLoadOlder = canLoadOlder,
            lastOlderAnchor = lastOlderAnchor,
            peerHandle = peerHandle,
            peerAvatarUrl = peerAvatarUrl,
            currentAvatarUrl = currentAvatarUrl
        )
        // If the send throws, this scroll is skipped and only the finally block runs.
        scrollPrivateChatToBottom(listState = listState, messages = messages, animated = true)
    } finally {
        // The reset sits in finally so a failure or cancellation never leaves the sending flag set
        // to true.
        isSending.value = false
    }
}
