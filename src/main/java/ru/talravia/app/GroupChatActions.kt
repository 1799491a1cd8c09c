package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.ChatLastMessage
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage

/**
 * Tells the server whether [currentUserId] is typing in the group. A state equal to the last one
 * sent is not sent again, except "typing" once its heartbeat is due. Nothing is sent before the
 * chat's info is known; failures are dropped.
 */
internal fun updateOutgoingGroupTypingSignal(
    coroutineScope: CoroutineScope,
    chatInfo: MutableState<GroupChatBasic?>,
    lastSentTypingState: MutableState<Boolean?>,
    lastSentTypingHeartbeatAtMs: MutableState<Long>,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    isTyping: Boolean,
) {
    if (chatInfo.value == null) return
    val now = System.currentTimeMillis()
    val heartbeatDue = isTyping && now - lastSentTypingHeartbeatAtMs.value >= TYPING_HEARTBEAT_MS
    if (isTyping == lastSentTypingState.value && !heartbeatDue) return
    lastSentTypingState.value = isTyping
    lastSentTypingHeartbeatAtMs.value = if (isTyping) now else 0L
    coroutineScope.launch { chatsApi.setTypingState(chatId, currentUserId, isTyping) }
}

/**
 * Takes [currentUserId] out of the group or channel and goes back on success; a refusal shows a
 * toast. A second tap while leaving does nothing.
 */
internal suspend fun leaveCurrentConversation(
    currentUserId: String,
    onBack: () -> Unit,
    api: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isGroupLeavingConversation: MutableState<Boolean>,
) {
    if (isGroupLeavingConversation.value) return
    isGroupLeavingConversation.value = true
    try {
        val left = api.updateGroupChatMembers(chatId, currentUserId, removeUserIds = listOf(currentUserId))
            .getOrNull()?.ok == true
        if (left) {
            toast(context, if (chatInfo.value?.chatType == "channel") "Вы покинули канал" else "Вы покинули беседу")
            onBack()
        } else {
            toast(context, "Не удалось покинуть чат")
        }
    } finally {
        isGroupLeavingConversation.value = false
    }
}

/** Mutes the chat for [currentUserId] when it is unmuted, and the other way round. */
internal suspend fun toggleCurrentChatMute(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    isChannelMuteUpdating: MutableState<Boolean>,
    isCurrentChatMuted: MutableState<Boolean>,
    context: Context,
) {
    if (isChannelMuteUpdating.value) return
    isChannelMuteUpdating.value = true
    val target = !isCurrentChatMuted.value
    api.setChatMuted(chatId, currentUserId, target)
        .onSuccess { isCurrentChatMuted.value = target }
        .onFailure { toast(context, "Не удалось изменить уведомления") }
    isChannelMuteUpdating.value = false
}

/**
 * Who a copy forwarded out of a group names as its source: the original source of a message that
 * was itself forwarded, the channel for a channel post, else the author's handle.
 */
internal fun resolveGroupForwardSourceMeta(
    source: PrivateChatMessage,
    chatId: String,
    chatInfo: GroupChatBasic?,
    senderHandles: Map<String, String>,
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
    if (chatInfo?.chatType == "channel") {
        return ForwardSourceMeta(type = "channel", id = chatId, name = chatInfo.name, verified = false)
    }
    return ForwardSourceMeta(type = "user", id = source.senderId, name = senderHandles[source.senderId].orEmpty(), verified = false)
}

/** Sends a copy of [source] to [target] under [sourceMeta]. True when the server accepted it. */
internal suspend fun forwardMessageToTargetFromGroup(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    senderHandle: String?,
    source: PrivateChatMessage,
    sourceMeta: ForwardSourceMeta,
    target: ForwardTargetOption,
): Boolean = sendForwardedCopy(chatsApi, currentUserId, senderHandle, source, sourceMeta, target)

/** The reply draft for [message]: its author is the sender's handle in this group. */
internal fun buildGroupReplyDraft(
    message: PrivateChatMessage,
    senderHandles: Map<String, String>,
): ComposerReplyDraft = ComposerReplyDraft(
    messageId = message.id,
    senderId = message.senderId,
    author = senderHandles[message.senderId].orEmpty(),
    previewText = message.text.ifBlank { chatListSubtitle(ChatLastMessage(message.id, message.type, "", message.senderId, message.createdAtMs)) },
)

/** The chats a group message can be forwarded to (all but [chatId]); a load failure leaves the list empty. */
internal suspend fun loadForwardTargets(
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    currentUserId: String,
    chatId: String,
    isForwardTargetsLoading: MutableState<Boolean>,
    forwardTargets: MutableState<List<ForwardTargetOption>>,
) {
    loadForwardTargets(chatsApi, currentUserId, userApi, isForwardTargetsLoading, forwardTargets, mutableStateOf(""), chatId)
}

/**
 * Deletes [message] from the group: for the current user only, or with [flagged] for every
 * member. It leaves the thread only after the server agrees; a refusal shows a toast.
 */
internal suspend fun deleteMessage(
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    chatInfoState: MutableState<GroupChatBasic?>,
    messagesState: MutableState<List<PrivateChatMessage>>,
    context: Context,
    message: PrivateChatMessage,
    flagged: Boolean,
) {
    val usersIds = if (flagged) chatInfoState.value?.usersIds.orEmpty() else listOf(currentUserId)
    chatsApi.deleteMessage(chatId, message.id, currentUserId, flagged, usersIds)
        .onSuccess { messagesState.value = messagesState.value.filterNot { it.id == message.id } }
        .onFailure { toast(context, "Не удалось удалить сообщение") }
}
