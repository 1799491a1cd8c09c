/*
 * Shares a reel into a chat in two steps: openReelSharePicker opens the target dialog and fills
 * the caller's MutableState holders with the viewer's private chats and groups, and
 * sendReelToTarget later posts a reel into one chosen ForwardTargetOption. The picker writes only
 * to the states it is given, so the dialog reads loading, query and targets from them. The sender
 * chooses the private or group send call by the target's kind: a private chat needs a peer id, and
 * a group needs its member ids and a chat name.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ReelFeedItem

/**
 * Opens the share dialog for [reelId] and loads the viewer's chats as targets: private chats titled
 * with the peer's username, then groups and channels.
 */
internal fun openReelSharePicker(
    viewerId: String,
    coroutineScope: CoroutineScope,
    context: Context,
    shareSourceReelId: MutableState<String?>,
    shareQuery: MutableState<String>,
    showShareTargetDialog: MutableState<Boolean>,
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    shareTargetsLoading: MutableState<Boolean>,
    shareTargets: MutableState<List<ForwardTargetOption>>,
    reelId: String,
) {
    // A blank viewer id opens nothing, so no dialog appears without a user to load chats for.
    val normalizedViewerId = viewerId.trim()
    if (normalizedViewerId.isEmpty()) return
    // The dialog is shown and the loading flag raised before any request, so the dialog opens at
    // once in its loading state; each new share starts with an empty query.
    shareSourceReelId.value = reelId
    shareQuery.value = ""
    showShareTargetDialog.value = true
    shareTargetsLoading.value = true
    coroutineScope.launch {
        try {
            // getOrThrow turns a failed chat list into an exception for the catch below, which
            // shows a toast and leaves shareTargets as it was.
            val privateChats = chatsApi.getPrivateChats(normalizedViewerId).getOrThrow()
            // The peer lookup is best effort: on failure the map is empty, and each private target
            // falls back to the peer's id as its title and an empty subtitle.
            val peers = userApi.getUsersByIds(privateChats.map { it.peerUserId }.distinct(), normalizedViewerId)
                .getOrDefault(emptyList())
                .associateBy { it.id }
            val groups = chatsApi.getGroupChats(normalizedViewerId).getOrThrow()
            // Private chats come first, then groups; the key prefixes keep keys distinct between
            // the two kinds.
            shareTargets.value = privateChats.map { chat ->
                val peer = peers[chat.peerUserId]
                ForwardTargetOption(
                    key = "private:${chat.chatId}",
                    title = peer?.username ?: chat.peerUserId,
                    subtitle = peer?.name.orEmpty(),
                    kind = ForwardTargetKind.Private,
                    chatId = chat.chatId,
                    avatarUrl = peer?.avatarUrl,
                    peerUserId = chat.peerUserId,
                )
            } + groups.map { group ->
                ForwardTargetOption(
                    key = "group:${group.chatId}",
                    title = group.name,
                    subtitle = group.chatType,
                    kind = ForwardTargetKind.Group,
                    chatId = group.chatId,
                    avatarUrl = group.avatarUrl,
                    usersIds = group.userIds,
                    chatName = group.name,
                )
            }
        } catch (error: Exception) {
            showToast(context, "Не удалось загрузить чаты")
        } finally {
            // Runs after success and failure alike, so the dialog never stays in its loading
            // state.
            shareTargetsLoading.value = false
        }
    }
}

/**
 * Sends [sourceReel] to [target] as a post message of its source post (the reel's own id when it
 * has none); true when the chat took it.
 */
internal suspend fun sendReelToTarget(
    chatsApi: BackendChatsApi,
    reelsApi: BackendReelsApi,
    userId: String,
    sourceReel: ReelFeedItem?,
    target: ForwardTargetOption,
): Boolean {
    val reel = sourceReel ?: return false
    val senderId = userId.trim()
    if (senderId.isEmpty()) return false
    // Uses the reel's own id when sourcePostIdForReel gives null.
    val postId = sourcePostIdForReel(reel) ?: reel.id
    val result = when (target.kind) {
        ForwardTargetKind.Private -> {
            val peerUserId = target.peerUserId?.trim().orEmpty()
            // This return leaves the whole function, so a private target without a peer sends
            // nothing.
            if (peerUserId.isEmpty()) return false
            chatsApi.sendPrivateMediaMessage(
                chatId = target.chatId,
                senderId = senderId,
                recipientId = peerUserId,
                type = "post",
                text = reel.description,
                postId = postId,
            )
        }
        ForwardTargetKind.Group -> chatsApi.sendGroupMediaMessage(
            chatId = target.chatId,
            senderId = senderId,
            usersIds = target.usersIds,
            chatName = target.chatName ?: target.title,
            type = "post",
            text = reel.description,
            postId = postId,
        )
    }
    // A failed call counts as not sent, the same as a false reply.
    return result.getOrDefault(false)
}
