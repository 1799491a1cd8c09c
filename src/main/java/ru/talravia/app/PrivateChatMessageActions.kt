package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * Deletes [actionMessage] for the current user, or with [deleteForEveryone] for both users of the
 * chat. The message leaves the thread only after the server agrees; a failure sets the error text.
 */
internal suspend fun deleteMessage(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    actionMessage: PrivateChatMessage,
    deleteForEveryone: Boolean,
) {
    val usersIds = if (deleteForEveryone) listOf(currentUserId, peerUserId) else listOf(currentUserId)
    chatsApi.deleteMessage(chatId, actionMessage.id, currentUserId, deleteForEveryone, usersIds)
        .onSuccess { messages.value = messages.value.filterNot { it.id == actionMessage.id } }
        .onFailure { chatState.value = "Не удалось удалить сообщение" }
}

/** The reply draft for [message]: its author is the current user's or the peer's handle. */
internal fun buildReplyDraft(
    currentUserId: String,
    currentUsername: MutableState<String>,
    peerHandle: MutableState<String>,
    message: PrivateChatMessage,
): ComposerReplyDraft = ComposerReplyDraft(
    messageId = message.id,
    senderId = message.senderId,
    author = if (message.senderId == currentUserId) currentUsername.value else peerHandle.value,
    previewText = message.text.ifBlank { chatListSubtitle(ru.talravia.core.network.ChatLastMessage(message.id, message.type, "", message.senderId, message.createdAtMs)) },
)

/** Leaves edit mode: no message is being edited and no reply payload is kept for it. */
internal fun clearEditingMessage(
    editingMessageId: MutableState<String?>,
    editingReplyPayload: MutableState<ParsedReplyPayload?>,
) {
    editingMessageId.value = null
    editingReplyPayload.value = null
}

/**
 * The chats a message can be forwarded to: the user's private chats (titled by the peer's
 * username) and groups, newest first, without the chat it comes from.
 */
internal suspend fun loadForwardTargets(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    userApi: BackendUserApi,
    isForwardTargetsLoading: MutableState<Boolean>,
    forwardTargets: MutableState<List<ForwardTargetOption>>,
    chatState: MutableState<String>,
    chatId: String,
) {
    isForwardTargetsLoading.value = true
    try {
        val privateChats = chatsApi.getPrivateChats(currentUserId).getOrElse {
            chatState.value = "Не удалось загрузить чаты"
            return
        }
        val groups = chatsApi.getGroupChats(currentUserId).getOrDefault(emptyList())
        val peers = userApi.getUsersByIds(privateChats.map { it.peerUserId }.distinct(), currentUserId)
            .getOrDefault(emptyList()).associateBy { it.id }
        val privateTargets = privateChats.filter { it.chatId != chatId }.sortedByDescending { it.timestampMs }.map { chat ->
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
        }
        val groupTargets = groups.filter { it.chatId != chatId }.sortedByDescending { it.timestampMs }.map { group ->
            ForwardTargetOption(
                key = "group:${group.chatId}",
                title = group.name,
                subtitle = "",
                kind = ForwardTargetKind.Group,
                chatId = group.chatId,
                avatarUrl = group.avatarUrl,
                usersIds = group.userIds,
                chatName = group.name,
            )
        }
        forwardTargets.value = privateTargets + groupTargets
    } finally {
        isForwardTargetsLoading.value = false
    }
}

/**
 * Who a forwarded copy names as its source: the original source of a message that was itself
 * forwarded, else the message's author in this chat.
 */
internal fun resolveForwardSourceMeta(
    source: PrivateChatMessage,
    currentUserId: String,
    currentUsername: MutableState<String>,
    peerHandle: MutableState<String>,
): ForwardSourceMeta {
    val forwardedId = source.forwardedFromId?.trim().orEmpty()
    if (forwardedId.isNotEmpty()) {
        return ForwardSourceMeta(
            type = source.forwardedFromType?.trim().orEmpty().ifEmpty { "user" },
            id = forwardedId,
            name = source.forwardedFromName.orEmpty(),
            verified = source.forwardedFromVerified,
        )
    }
    return ForwardSourceMeta(
        type = "user",
        id = source.senderId,
        name = if (source.senderId == currentUserId) currentUsername.value else peerHandle.value,
        verified = false,
    )
}

/**
 * Sends a copy of [source] (its text or media) to [target], naming its source. True when the
 * server accepted it.
 */
internal suspend fun forwardMessageToTarget(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    peerUserId: String,
    currentUsername: MutableState<String>,
    peerHandle: MutableState<String>,
    source: PrivateChatMessage,
    target: ForwardTargetOption,
): Boolean = sendForwardedCopy(
    chatsApi, currentUserId, currentUsername.value.ifBlank { null }, source,
    resolveForwardSourceMeta(source, currentUserId, currentUsername, peerHandle), target,
)

/** Sends a copy of [source] to [target] under [meta], from a private chat or a group. True when the server accepted it. */
internal suspend fun sendForwardedCopy(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    senderUsername: String?,
    source: PrivateChatMessage,
    meta: ForwardSourceMeta,
    target: ForwardTargetOption,
): Boolean {
    val result = when (target.kind) {
        ForwardTargetKind.Private -> chatsApi.sendPrivateMediaMessage(
            chatId = target.chatId,
            senderId = currentUserId,
            recipientId = target.peerUserId.orEmpty(),
            type = source.type,
            text = source.text,
            senderUsername = senderUsername,
            imageUrl = source.imageUrl,
            videoUrl = source.videoUrl,
            audioUrl = source.audioUrl,
            audioDurationSec = source.audioDurationSec,
            mediaUrls = source.mediaUrls,
            documentUrl = source.documentUrl,
            documentName = source.documentName,
            documentMimeType = source.documentMimeType,
            documentSizeBytes = source.documentSizeBytes,
            locationName = source.locationName,
            locationLatitude = source.locationLatitude,
            locationLongitude = source.locationLongitude,
            eventId = source.eventId,
            storyId = source.storyId,
            postId = source.postId,
            forwardedFromType = meta.type,
            forwardedFromId = meta.id,
            forwardedFromName = meta.name,
            forwardedFromVerified = meta.verified,
        )
        ForwardTargetKind.Group -> chatsApi.sendGroupMediaMessage(
            chatId = target.chatId,
            senderId = currentUserId,
            usersIds = target.usersIds,
            chatName = target.chatName ?: target.title,
            type = source.type,
            text = source.text,
            imageUrl = source.imageUrl,
            videoUrl = source.videoUrl,
            audioUrl = source.audioUrl,
            audioDurationSec = source.audioDurationSec,
            mediaUrls = source.mediaUrls,
            documentUrl = source.documentUrl,
            documentName = source.documentName,
            documentMimeType = source.documentMimeType,
            documentSizeBytes = source.documentSizeBytes,
            locationName = source.locationName,
            locationLatitude = source.locationLatitude,
            locationLongitude = source.locationLongitude,
            eventId = source.eventId,
            storyId = source.storyId,
            postId = source.postId,
            forwardedFromType = meta.type,
            forwardedFromId = meta.id,
            forwardedFromName = meta.name,
            forwardedFromVerified = meta.verified,
        )
    }
    return result.getOrDefault(false)
}
