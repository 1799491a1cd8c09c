package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/** Info and call notices of a thread: no handle, reactions or replies are offered on them. */
internal fun isInfoOrCallMessage(message: PrivateChatMessage): Boolean =
    message.type == "info" || message.type == "call"

/**
 * Sets [currentUserId]'s reaction on [msg] to the emoji given, or clears it when it is already
 * that emoji; the thread shows the change once the server takes it.
 */
internal fun reactToMessage(
    coroutineScope: CoroutineScope,
    msg: PrivateChatMessage,
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    messages: MutableState<List<PrivateChatMessage>>,
    context: Context,
): (String) -> Unit = { emoji ->
    val clear = msg.reactions[currentUserId] == emoji
    coroutineScope.launch {
        val result = if (clear) chatsApi.clearMessageReaction(chatId, msg.id, currentUserId) else chatsApi.setMessageReaction(chatId, msg.id, currentUserId, emoji)
        result.onSuccess {
            val reactions = if (clear) msg.reactions - currentUserId else msg.reactions + (currentUserId to emoji)
            messages.value = messages.value.map { if (it.id == msg.id) it.copy(reactions = reactions) else it }
        }.onFailure { Toast.makeText(context, "Реакция не сохранена", Toast.LENGTH_SHORT).show() }
    }
}

/** Opens the message menu for [msg]. */
internal fun openActionMenu(msg: PrivateChatMessage, actionMenuMessage: MutableState<PrivateChatMessage?>): () -> Unit =
    { actionMenuMessage.value = msg }

/** Starts a reply to [msg] in the composer (dropping an edit in progress). */
internal fun editMessage(
    msg: PrivateChatMessage,
    editingMessageId: MutableState<String?>,
    editingReplyPayload: MutableState<ParsedReplyPayload?>,
    senderHandles: MutableState<Map<String, String>>,
    pendingReply: MutableState<ComposerReplyDraft?>,
): () -> Unit = ReplyToMessageAction(msg, editingMessageId, editingReplyPayload, senderHandles, pendingReply)

/** Opens the profile of a tapped @mention. */
internal fun profileHandler(onOpenProfile: (String) -> Unit): (String) -> Unit =
    { username -> openMentionProfile(onOpenProfile, username) }

/**
 * Opens where a forwarded message came from: another group or channel, or the author's profile;
 * a profile that can't be found is told in a toast.
 */
internal fun groupChatHandler(
    coroutineScope: CoroutineScope,
    chatId: String,
    onOpenGroupChat: (String) -> Unit,
    userApi: BackendUserApi,
    currentUserId: String,
    onOpenProfile: (String) -> Unit,
    context: Context,
): (ForwardSourceMeta) -> Unit = { source ->
    val id = source.id.trim()
    if (source.type == "group" || source.type == "channel") {
        if (id.isNotEmpty() && id != chatId) onOpenGroupChat(id)
    } else if (id.isNotEmpty()) {
        coroutineScope.launch {
            val username = userApi.getUsersByIds(listOf(id), currentUserId).getOrNull()?.firstOrNull { it.id == id }?.username
            if (username.isNullOrBlank()) Toast.makeText(context, "Профиль недоступен", Toast.LENGTH_SHORT).show() else onOpenProfile(username)
        }
    }
}

/** Opens the comments of a post shared in a message. */
internal fun postCommentsHandler(onOpenPostComments: (String) -> Unit, context: Context): (String) -> Unit =
    { postId -> openMessagePost(context, onOpenPostComments, postId) }

/** Opens a story shared in a message. */
internal fun storyHandler(onOpenStory: (String) -> Unit, context: Context): (String) -> Unit =
    { storyId -> openMessageStory(context, onOpenStory, storyId) }

/** Opens the map for an event shared in a message. */
internal fun mapHandler(onOpenMap: () -> Unit, context: Context): (String) -> Unit =
    { eventId -> openMessageEvent(context, onOpenMap, eventId) }

/** Picks a message to forward and opens the target list, loading the targets. */
internal fun forwardHandler(
    coroutineScope: CoroutineScope,
    forwardSourceMessage: MutableState<PrivateChatMessage?>,
    showForwardTargetDialog: MutableState<Boolean>,
    forwardQuery: MutableState<String>,
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    currentUserId: String,
    chatId: String,
    isForwardTargetsLoading: MutableState<Boolean>,
    forwardTargets: MutableState<List<ForwardTargetOption>>,
): (PrivateChatMessage) -> Unit = { message ->
    forwardSourceMessage.value = message
    forwardQuery.value = ""
    showForwardTargetDialog.value = true
    coroutineScope.launch { GroupChatForwardTargetsLoader(chatsApi, userApi, currentUserId, chatId, isForwardTargetsLoading, forwardTargets).invoke() }
}
