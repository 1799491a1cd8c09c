/*
 * Sends one picked document to a group chat as a suspending callback, then refreshes the shared
 * Compose state the screen reads. The upload helper receives both halves of sendContext plus a
 * toast callback. Only when it reports success does loadLatestMessages rewrite messages,
 * chatState, chatInfo, senderHandles and participantsById, after which the list is scrolled.
 * isSending is cleared at the end of every path, including early return and exceptions.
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

// Uploads the picked document, then reloads the chat and scrolls to the newest message.
internal class GroupChatDocumentSendAction(
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val currentUserId: String,
    private val sendContext: Pair<List<String>, String>,
    private val context: Context,
    private val uri: Uri,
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
            // Yields false when the send does not succeed; GroupChatDocumentSentToast lets the
            // helper show its own messages as toasts.
            val sent = sendGroupDocumentWithUpload(
                chatsApi,
                chatId,
                currentUserId,
                sendContext.first,
                sendContext.second,
                context,
                uri,
                GroupChatDocumentSentToast(context)
            )
            // A failed send skips the reload and the scroll, but the finally block below still
            // clears isSending.
            if (!sent) return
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
            // Called only after the reload, so it works against the refreshed messages list that
            // should now hold the new document.
            scrollGroupChatToBottom(
                messages = messages,
                listState = listState,
                force = true
            )
        } finally {
            // Clears the busy flag whether the send succeeds, returns early or throws, so the flag
            // is never left set after this call.
            isSending.value = false
        }
    }
}
