/*
 * Wraps sendTextMessage so the sending flag is cleared once the send attempt ends, whether it
 * returns or throws. All chat, composer and list state is passed straight through, and this
 * wrapper changes only isSending.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

private suspend fun sendTextMessageAndReset(currentUserId: String,
        chatsApi: BackendChatsApi,
        chatId: String,
        chatInfo: MutableState<GroupChatBasic?>,
        context: Context,
        composeText: MutableState<String>,
        editingMessageId: MutableState<String?>,
        editingReplyPayload: MutableState<ParsedReplyPayload?>,
        messages: MutableState<List<PrivateChatMessage>>,
        chatState: MutableState<String>,
        senderHandles: MutableState<Map<String, String>>,
        participantsById: MutableState<Map<String, PublicUserSummary>>,
        pendingReply: MutableState<ComposerReplyDraft?>,
        listState: LazyListState,
        isSending: MutableState<Boolean>
) {
    // The finally block runs on normal return, on an exception and on coroutine cancellation, so
    // the flag cannot stay true after an aborted send; exceptions still propagate to the caller.
    try {
        sendTextMessage(currentUserId = currentUserId,
                chatsApi = chatsApi,
                chatId = chatId,
                chatInfo = chatInfo,
                context = context,
                composeText = composeText,
                editingMessageId = editingMessageId,
                editingReplyPayload = editingReplyPayload,
                messages = messages,
                chatState = chatState,
                senderHandles = senderHandles,
                participantsById = participantsById,
                pendingReply = pendingReply,
                listState = listState)
    } finally {
        // The flag is only cleared here; setting it true before the call is left to the caller.
        isSending.value = false
    }
}
