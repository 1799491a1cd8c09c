/*
 * Sends a captured camera photo to a group chat by reading its bytes from the Uri and uploading
 * them as a group image. It then reloads the latest messages and forces a scroll to the bottom.
 * Upload errors are shown as toasts through GroupChatCameraSentToast.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

internal suspend fun sendCameraPhotoToGroupChat(
    context: Context,
    capturedUri: Uri,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    sendContext: Pair<List<String>, String>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    chatInfo: MutableState<GroupChatBasic?>,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    listState: LazyListState,
    isSending: MutableState<Boolean>
) {
    try {
        val bytes = readUriBytes(context, capturedUri)
        // A null result and a zero-length array are both treated as unreadable, and each ends the
        // send with a toast while the finally block still runs.
        if (bytes == null || bytes.isEmpty()) {
            toast(context, "Не удалось прочитать изображение")
            return
        }
        // sendContext.first holds the recipient IDs and second the chat's name. The MIME type is
        // always image/jpeg.
        val sent = sendGroupImageWithUpload(
            chatsApi = chatsApi,
            chatId = chatId,
            currentUserId = currentUserId,
            recipientUserIds = sendContext.first,
            chatName = sendContext.second,
            bytes = bytes,
            mimeType = "image/jpeg",
            onError = GroupChatCameraSentToast(context)
        )
        // Stops here when the upload returns false, so neither the reload nor the scroll happens.
        if (!sent) return
        loadLatestMessages(
            chatsApi = chatsApi,
            chatId = chatId,
            currentUserId = currentUserId,
            messages = messages,
            chatState = chatState,
            chatInfo = chatInfo,
            senderHandles = senderHandles,
            participantsById = participantsById,
            errorContext = context
        )
        scrollGroupChatToBottom(
            messages = messages,
            listState = listState,
            force = true
        )
    } finally {
        // Runs on every exit, including the early returns and thrown exceptions, so the captured
        // Uri is always removed and isSending always goes back to false.
        deleteUriSafely(context, capturedUri)
        isSending.value = false
    }
}
