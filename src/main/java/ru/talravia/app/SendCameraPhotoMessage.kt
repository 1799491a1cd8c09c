/*
 * Sends a camera photo into a private chat. It reads the captured Uri into bytes and passes them,
 * with a JPEG content-type hint and the shared Compose state holders, to sendImageBytesMessage. It
 * then scrolls the message list to the bottom. This function only clears isSending and never sets
 * it, so the flag ends false on every exit path.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendCameraPhotoMessage(
    context: Context,
    capturedUri: Uri,
    chatState: MutableState<String>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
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
        val bytes = readUriBytes(context, capturedUri)
        // A null or zero-length read counts as failure: nothing is sent and only the chat status
        // text changes.
        if (bytes == null || bytes.isEmpty()) {
            chatState.value = "Не удалось прочитать изображение"
        } else {
            sendImageBytesMessage(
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
                context = context,
                peerHandle = peerHandle,
                peerAvatarUrl = peerAvatarUrl,
                currentAvatarUrl = currentAvatarUrl,
                imageBytes = bytes,
                contentTypeHint = "image/jpeg",
            )
        }
        // This runs after either branch, so the list scrolls to the bottom even when reading the
        // image failed.
        scrollPrivateChatToBottom(listState, messages, true)
    } finally {
        // The finally block runs on success, on exception and on coroutine cancellation.
        // deleteUriSafely is always called on the captured Uri and isSending always returns to
        // false, while any exception still propagates to the caller.
        deleteUriSafely(context, capturedUri)
        isSending.value = false
    }
}
