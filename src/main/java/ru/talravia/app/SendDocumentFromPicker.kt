/*
 * Sends a document picked by the user into a private chat. All reading and uploading is delegated
 * to sendDocumentMessage, which gets the same Compose state holders as the camera path, and then
 * the message list scrolls to the bottom. Unlike the camera path, it neither reads bytes itself
 * nor deletes the Uri afterwards.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendDocumentFromPicker(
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
    isSending: MutableState<Boolean>,
) {
    try {
        sendDocumentMessage(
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
            currentAvatarUrl = currentAvatarUrl,
            uri = uri,
        )
        // This is reached only when sendDocumentMessage returns normally. If that call throws, the
        // scroll is skipped and the exception propagates after the finally block.
        scrollPrivateChatToBottom(listState, messages, true)
    } finally {
        // Clearing the flag in finally keeps the sending state from staying true after a failure
        // or cancellation.
        isSending.value = false
    }
}
