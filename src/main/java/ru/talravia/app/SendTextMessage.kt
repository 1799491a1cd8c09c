package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PrivateChatSendException

/**
 * Sends the composed text to [peerUserId] with the pending reply, or, while [editingMessageId] is
 * set, saves it as the new text of that message, keeping its reply. Blank text sends nothing. On
 * success the field, the edit and the pending reply are cleared and the newest page of the thread
 * is reloaded; a refused send (the server's reason, e.g. the peer allows no messages) shows an
 * alert and keeps the text.
 */
internal suspend fun sendTextMessage(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    composeText: MutableState<String>,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    editingMessageId: MutableState<String?>,
    editingReplyPayload: MutableState<ParsedReplyPayload?>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    chatState: MutableState<String>,
    context: Context,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    currentUsername: MutableState<String>,
    pendingReply: MutableState<ComposerReplyDraft?>,
) {
    val text = composeText.value.trim()
    if (text.isEmpty()) return
    val editingId = editingMessageId.value
    val result = if (editingId != null) {
        chatsApi.editMessage(chatId = chatId, messageId = editingId, userId = currentUserId, text = text, replyTo = editingReplyPayload.value)
    } else {
        chatsApi.sendPrivateTextMessage(
            chatId = chatId,
            senderId = currentUserId,
            recipientId = peerUserId,
            text = text,
            senderUsername = currentUsername.value.ifBlank { null },
            replyTo = pendingReply.value?.toReplyPayload(),
        )
    }
    result.onFailure { error ->
        val reason = (error as? PrivateChatSendException)?.reason
        actionAlertContent.value = TalraviaActionAlertContent(
            title = if (editingId != null) "Сообщение не изменено" else "Сообщение не отправлено",
            message = userMessageForDirectMessageDeniedReason(reason, fallback = error.message.orEmpty()),
        )
        return
    }
    composeText.value = ""
    editingMessageId.value = null
    editingReplyPayload.value = null
    pendingReply.value = null
    reloadLatestPrivateMessages(chatsApi, chatId, currentUserId, messages, canLoadOlder, lastOlderAnchor, chatState)
}

/**
 * Scrolls the thread to its newest message (the list's last item), animated or at once. The index
 * comes from [messages], since the list's layout still holds the count before they changed.
 */
internal suspend fun scrollPrivateChatToBottom(
    listState: LazyListState,
    messages: MutableState<List<PrivateChatMessage>>,
    animated: Boolean,
) {
    val lastIndex = messages.value.size - 1
    if (lastIndex < 0) return
    if (animated) listState.animateScrollToItem(lastIndex) else listState.scrollToItem(lastIndex)
}
