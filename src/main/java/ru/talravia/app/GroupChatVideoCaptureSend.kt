/*
 * Sends a video captured in a group chat, then refreshes and scrolls the chat. Only when the
 * upload routine reports success are the latest messages reloaded into the shared message, chat
 * info and participant state, and the list scrolled to its end.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

internal suspend fun groupChatVideoCaptureSend(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    sendContext: Pair<List<String>, String>,
    context: Context,
    videoUri: Uri,
    messages: androidx.compose.runtime.MutableState<List<PrivateChatMessage>>,
    chatState: androidx.compose.runtime.MutableState<String>,
    chatInfo: androidx.compose.runtime.MutableState<GroupChatBasic?>,
    senderHandles: androidx.compose.runtime.MutableState<Map<String, String>>,
    participantsById: androidx.compose.runtime.MutableState<Map<String, PublicUserSummary>>,
    listState: LazyListState,
    isSending: androidx.compose.runtime.MutableState<Boolean>,
) {
    try {
        // The two Pair fields are spread into two positional arguments, and results are reported
        // to the user through a toast callback.
        val sent = sendGroupVideoWithUpload(
            chatsApi,
            chatId,
            currentUserId,
            sendContext.first,
            sendContext.second,
            context,
            videoUri,
            false,
            SendResultToast(context),
        )
        if (sent) {
            loadLatestMessages(
                chatsApi = chatsApi,
                chatId = chatId,
                currentUserId = currentUserId,
                messages = messages,
                chatState = chatState,
                errorContext = context,
                chatInfo = chatInfo,
                senderHandles = senderHandles,
                participantsById = participantsById,
            )
            // Scrolling comes after the reload so that the list already holds the newly loaded
            // messages.
            scrollGroupChatToBottom(messages, listState, true)
        }
    } finally {
        // This runs on success, failure, exception and cancellation alike, so the flag never stays
        // set after this call ends.
        isSending.value = false
    }
}
