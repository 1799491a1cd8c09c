/*
 * Sends one picked file to a group chat as a suspending callback, choosing the path by MIME type,
 * then refreshes the shared Compose state. The type inferred from the uri selects a branch: images
 * are read into bytes and uploaded, videos are uploaded from the uri, and any other type only
 * shows a toast. Each branch yields a Boolean, and only true leads to loadLatestMessages and a
 * forced scroll. isSending is cleared in finally on every path.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

// Sends a picked photo or video, then reloads the chat and scrolls to the newest message.
internal class GroupChatMediaSendAction(
    private val context: Context,
    private val uri: Uri,
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val currentUserId: String,
    private val sendContext: Pair<List<String>, String>,
    private val messages: MutableState<List<PrivateChatMessage>>,
    private val chatState: MutableState<String>,
    private val chatInfo: MutableState<GroupChatBasic?>,
    private val senderHandles: MutableState<Map<String, String>>,
    private val participantsById: MutableState<Map<String, PublicUserSummary>>,
    private val listState: LazyListState,
    private val isSending: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The MIME type picks the branch below; for example image/jpeg takes the image path,
            // video/mp4 the video path, and application/pdf falls through to the rejection toast.
            val mime = inferContentTypeFromUri(context, uri)
            val sent = when {
                mime.startsWith("image/") -> {
                    val bytes = readUriBytes(context, uri)
                    // Null or zero-length data counts as unreadable, so nothing is uploaded, an
                    // error toast is shown and the branch yields false.
                    if (bytes == null || bytes.isEmpty()) {
                        toast(context, "Не удалось прочитать изображение")
                        false
                    } else {
                        // Image upload gets the bytes already read above and the MIME type, rather
                        // than the uri.
                        sendGroupImageWithUpload(
                            chatsApi,
                            chatId,
                            currentUserId,
                            sendContext.first,
                            sendContext.second,
                            bytes,
                            mime,
                            GroupChatImageSentToast(context)
                        )
                    }
                }

                mime.startsWith("video/") -> {
                    // Video upload reads from the uri with the context itself instead of taking a
                    // byte array.
                    sendGroupVideoWithUpload(
                        chatsApi,
                        chatId,
                        currentUserId,
                        sendContext.first,
                        sendContext.second,
                        context,
                        uri,
                        false,
                        GroupChatVideoSentToast(context)
                    )
                }

                else -> {
                    // Any type that is neither image nor video is refused here with a toast, and
                    // no upload happens.
                    toast(context, "Поддерживаются фото и видео")
                    false
                }
            }
            // Failure from any branch skips the reload and the scroll; the finally block still
            // runs.
            if (!sent) return
            // Rewrites messages, chatState, chatInfo, senderHandles and participantsById so the
            // screen shows the item just sent.
            loadLatestMessages(
                chatsApi = chatsApi,
                chatId = chatId,
                currentUserId = currentUserId,
                messages = messages,
                chatState = chatState,
                errorContext = context,
                chatInfo = chatInfo,
                senderHandles = senderHandles,
                participantsById = participantsById
            )
            // Runs after the reload so it acts on the refreshed message list.
            scrollGroupChatToBottom(
                messages = messages,
                listState = listState,
                force = true
            )
        } finally {
            // Reset in finally so the flag clears after success, early return or an exception.
            isSending.value = false
        }
    }
}
