/*
 * Sends a picked video through sendVideoMessage, scrolls the chat list to the bottom, then clears
 * isSending. The MutableState parameters are passed straight through, so the send can update the
 * caller's messages, paging, peer and alert state.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendVideoAndScrollToBottom(
    uri: Uri,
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
    // Because the reset is in finally, isSending returns to false even when the send or the scroll
    // throws or the coroutine is cancelled.
    try {
        sendVideoMessage(
            context,
            chatsApi,
            chatId,
            currentUserId,
            peerUserId,
            userApi,
            actionAlertContent,
            chatState,
            currentUsername,
            messages,
            canLoadOlder,
            lastOlderAnchor,
            peerHandle,
            peerAvatarUrl,
            currentAvatarUrl,
            uri,
            true
        )
        // Runs only after sendVideoMessage returns normally, so a send that throws leaves the list
        // where it was.
        scrollPrivateChatToBottom(listState, messages, true)
    } finally {
        isSending.value = false
    }
}
