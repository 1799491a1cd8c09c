/*
 * Sends a media URI the user picked, choosing the path by the MIME type inferred from the URI.
 * Image types are read fully into memory and sent as bytes with that type as a hint. Video types
 * pass the URI itself to sendVideoMessage. Any other type, or an unreadable image, only writes a
 * status text to chatState. In every case the list then scrolls to the bottom, and a finally block
 * clears isSending.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * chatState is both passed down to the send helpers and written directly here for the two local
 * failure cases.
 */
internal suspend fun sendPickedMedia(
    context: Context,
    uri: Uri,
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
            // The branch depends only on the prefix of this string. "image/png" goes to the image
            // branch, "video/mp4" to the video branch, and "application/pdf" falls to else.
            val resolvedType = inferContentTypeFromUri(context, uri)
            when {
                resolvedType.startsWith("image/") -> {
                    val bytes = readUriBytes(context, uri)
                    // A null result and a zero-length array are both treated as a failed read, so
                    // an empty image is never sent.
                    if (bytes == null || bytes.isEmpty()) {
                        // Sets a status message instead of sending. The code still goes on to
                        // scroll below.
                        chatState.value = "Не удалось прочитать изображение"
                    } else {
                        // Passes the already-inferred type along with the bytes, because the bytes
                        // alone carry no type here.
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
                            contentTypeHint = resolvedType,
                        )
                    }
            }

            // Video is not read into memory at this point. Only the URI is passed on.
            resolvedType.startsWith("video/") -> {
                // No type argument is given, so sendVideoMessage's own default for it applies.
                sendVideoMessage(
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
                    sourceUri = uri,
                    replaceVideoFitJob = false,
                )
            }

            else -> chatState.value = "Поддерживаются фото и видео"
        }

        // This runs after all three branches, including the unreadable-image and unsupported-type
        // ones where nothing was sent.
        scrollPrivateChatToBottom(listState, messages, animated = true)
    } finally {
        // Runs on success, on exceptions and on cancellation alike, so the sending flag set by the
        // caller never stays stuck.
        isSending.value = false
    }
}
