/*
 * Sends the composed text through sendTextMessage, then scrolls the private chat list to its
 * bottom. Composer, message and profile state arrive as MutableState holders and are passed
 * straight through. The scroll runs only if sendTextMessage returns without throwing. The finally
 * block resets isSending on every exit, including exceptions and coroutine cancellation.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

internal suspend fun sendTextMessageAndScroll(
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
    listState: LazyListState,
    isSending: MutableState<Boolean>
) {
    // This function never sets isSending to true; it only clears it on the way out.
    try {
        // Suspends until the send completes; if it throws, the scroll is skipped and the exception
        // reaches the caller after isSending is cleared.
        sendTextMessage(
            chatsApi,
            chatId,
            currentUserId,
            peerUserId,
            composeText,
            userApi,
            actionAlertContent,
            editingMessageId,
            editingReplyPayload,
            messages,
            canLoadOlder,
            lastOlderAnchor,
            chatState,
            context,
            peerHandle,
            peerAvatarUrl,
            currentAvatarUrl,
            currentUsername,
            pendingReply
        )
        // Reads the same messages holder that sendTextMessage received, and animates the move
        // instead of jumping.
        scrollPrivateChatToBottom(listState, messages, animated = true)
    } finally {
        // The sending flag is cleared whether the send succeeded or failed.
        isSending.value = false
    }
}
