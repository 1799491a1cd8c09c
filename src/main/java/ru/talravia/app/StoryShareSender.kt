/*
 * Sends the active story to each share target whose key is selected, one target at a time and in
 * turn. Private chats use the trimmed peer id, and group chats use the group's user ids and title.
 * Any failed or false result marks the batch as failed without stopping the loop. After the loop,
 * sending is switched off, the share sheet is hidden and a summary message is shown.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryDetails

internal class StoryShareSender(
    private val shareTargets: MutableState<List<StoryShareTarget>>,
    private val selectedShareKeys: MutableState<Set<String>>,
    private val chatsApi: BackendChatsApi,
    private val viewerUserId: String,
    private val activeStory: StoryDetails,
    private val viewer: MutableState<PublicUserSummary?>,
    private val isSending: MutableState<Boolean>,
    private val isShareSheetVisible: MutableState<Boolean>,
    private val topStateMessage: MutableState<String>
) : suspend (kotlinx.coroutines.CoroutineScope) -> kotlin.Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val selectedKeys = readSelectedShareKeys(selectedShareKeys)
    // Targets keep the order of shareTargets, and selected keys that match no target are skipped.
    val targetsToSend =
        readShareTargets(shareTargets).filter { target -> target.key in selectedKeys }
    var hasFailure = false
    for (target in targetsToSend) {
      when (target.type) {
        StoryShareTargetType.PrivateChat -> {
          val peerUserId = target.peerUserId?.trim().orEmpty()
          // A null or blank peer id counts as a failure and makes no network call.
          val result =
              if (peerUserId.isBlank()) {
                Result.success(false)
              } else {
                chatsApi.sendPrivateMediaMessage(
                    chatId = target.chatId,
                    senderId = viewerUserId,
                    recipientId = peerUserId,
                    type = "story",
                    senderUsername =
                        readViewer(this@StoryShareSender.viewer)?.username?.trim()?.takeIf {
                          it.isNotEmpty()
                        },
                    storyId = activeStory.id)
              }
          // getOrDefault(false) treats both a failed Result and a success holding false as a
          // failure. For example, sending to two targets where one returns success(false) yields
          // the partial-failure message.
          if (!result.getOrDefault(false)) {
            hasFailure = true
          }
        }
        StoryShareTargetType.GroupChat -> {
          val result =
              chatsApi.sendGroupMediaMessage(
                  chatId = target.chatId,
                  senderId = viewerUserId,
                  usersIds = target.groupUserIds,
                  chatName = target.title,
                  type = "story",
                  storyId = activeStory.id)
          if (!result.getOrDefault(false)) {
            hasFailure = true
          }
        }
      }
    }
    setSending(this@StoryShareSender.isSending, false)
    setShareSheetVisible(this@StoryShareSender.isShareSheetVisible, false)
    setTopStateMessage(
        this@StoryShareSender.topStateMessage,
        if (hasFailure) "Не все отправки завершились успешно" else "Отправлено")
  }
}
