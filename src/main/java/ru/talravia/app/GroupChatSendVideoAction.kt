/*
 * Uploads and sends one video to a group chat, then reloads and scrolls the message list only when
 * the send succeeded; invoke is suspending, so it must run inside a coroutine.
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

private class GroupChatSendVideoAction(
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
    private val isSending: MutableState<Boolean>,
) {
  suspend operator fun invoke() {
      try {
          // The two parts of sendContext are passed as separate arguments, and the toast callback
          // lets the upload routine show text to the user.
          val sent = sendGroupVideoWithUpload(chatsApi, chatId, currentUserId, sendContext.first, sendContext.second, context, uri, true, GroupChatToastCallback(context))
          // When the result is false, the list is left unchanged; only a confirmed send triggers
          // the reload and the scroll to the bottom.
          if (sent) {
              loadLatestMessages(chatsApi, chatId, currentUserId, messages, chatState, context, chatInfo = chatInfo, senderHandles = senderHandles, participantsById = participantsById)
              scrollGroupChatToBottom(messages, listState, true)
          }
      } finally {
          // Runs after success, failure, an exception or coroutine cancellation, so the sending
          // flag is never left set after this call ends.
          isSending.value = false
      }
  }
}
