/*
 * Renders a single message row of a group chat or channel inside a lazy list, with the row chosen
 * by index from the messages given at construction. Each call derives per-message flags from
 * whether the current user sent the message, whether the chat is a channel and whether the message
 * is an info or call entry. It adds a sender label and avatar for other members, then hands
 * everything to PrivateChatMessageRowIOS. The callbacks it passes are built by helper functions
 * that receive the shared MutableState holders, so actions taken on the row (reacting, editing,
 * forwarding, opening menus) update state that the surrounding screen also reads.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * Implements the composable item-content function type, so an instance can be passed where a lazy
 * list expects a content lambda taking an index. The chat data, the APIs and the state holders are
 * fixed at construction, which leaves invoke needing only the scope and the index.
 */
internal class GroupChatItemContent(
    private val items: List<PrivateChatMessage>,
    private val currentUserId: String,
    private val isChannel: Boolean,
    private val senderHandles: MutableState<Map<String, String>>,
    private val groupConversationKey: String,
    private val storiesApi: BackendStoriesApi,
    private val coroutineScope: CoroutineScope,
    private val messages: MutableState<List<PrivateChatMessage>>,
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val context: Context,
    private val actionMenuMessage: MutableState<PrivateChatMessage?>,
    private val editingMessageId: MutableState<String?>,
    private val editingReplyPayload: MutableState<ParsedReplyPayload?>,
    private val pendingReply: MutableState<ComposerReplyDraft?>,
    private val onOpenProfile: (String) -> Unit,
    private val userApi: BackendUserApi,
    private val onOpenGroupChat: (String) -> Unit,
    private val onOpenPostComments: (String) -> Unit,
    private val onOpenStory: (String) -> Unit,
    private val onOpenMap: () -> Unit,
    private val forwardSourceMessage: MutableState<PrivateChatMessage?>,
    private val showForwardTargetDialog: MutableState<Boolean>,
    private val forwardQuery: MutableState<String>,
    private val isForwardTargetsLoading: MutableState<Boolean>,
    private val forwardTargets: MutableState<List<ForwardTargetOption>>,
    private val participantsById: MutableState<Map<String, PublicUserSummary>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie inside items, or this lookup throws.
        val msg = items[index]
        // Both ids are trimmed, so stray whitespace on either side still counts as the same
        // sender.
        val isMine = msg.senderId.trim() == currentUserId.trim()
        // Prefers the trimmed handle from senderHandles. If the handle is missing or blank, it
        // falls back to the last 8 characters of the sender id, so "user-12345678abcd" becomes
        // "5678abcd". A blank id falls through to "unknown".
        val senderNick =
            senderHandles.value[msg.senderId]?.trim().orEmpty().ifEmpty { msg.senderId.takeLast(8).ifBlank { "unknown" } }
        val isInfo = isInfoOrCallMessage(msg)
        // Both this flag and showHandle are true only for non-info messages in a group that is not
        // a channel.
        val showControls =
            !isChannel && !isInfo
        val showHandle =
            !isChannel && !isInfo
        // Info rows and the user's own messages cannot be reacted to.
        val canReact =
            !isInfo &&
                !isMine
        // Replying additionally requires a group rather than a channel. In a channel every foreign
        // message therefore has canReply false.
        val canReply =
            !isChannel &&
                canReact
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The @handle label appears only above other members' messages in groups; channels and
            // the user's own messages have no label.
            if (!isMine && !isChannel) {
                Text(
                    text = "@$senderNick",
                    color = TalraviaAdaptiveColors.secondaryText(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 4.dp),
                )
            }
            val senderAvatarUrl =
                if (!isMine && !isChannel) {
                    // The lookup uses the trimmed id. An avatar URL that is blank after trimming
                    // is passed on as null.
                    participantsById.value[msg.senderId.trim()]?.avatarUrl?.trim()?.takeIf { it.isNotEmpty() }
                } else {
                    null
                }
            // Channels pass no reactions to the row, even when the message carries some.
            val messageReactions = if (isChannel) emptyMap() else msg.reactions
            PrivateChatMessageRowIOS(
                conversationKey = groupConversationKey,
                message = msg,
                isMine = isMine,
                storiesApi = storiesApi,
                senderAvatarUrl = senderAvatarUrl,
                reactions = messageReactions,
                currentUserId = currentUserId,
                canReply = canReply,
                onReact = if (showControls && canReact) reactToMessage(coroutineScope, msg, currentUserId, chatsApi, chatId, messages, context) else null,
                onLongPress =
                    openActionMenu(
                        msg = msg,
                        actionMenuMessage = actionMenuMessage,
                    ),
                onEdit =
                    if (showHandle) {
                        // The edit callback is attached whenever showHandle holds. It receives the
                        // editing and reply state holders and the sender handles.
                        editMessage(
                            msg = msg,
                            editingMessageId = editingMessageId,
                            editingReplyPayload = editingReplyPayload,
                            senderHandles = senderHandles,
                            pendingReply = pendingReply,
                        )
                    } else {
                        // With a null callback, the row for channel and info messages gets no edit
                        // action.
                        null
                    },
                onOpenProfile = profileHandler(onOpenProfile),
                onOpenGroupChat =
                    groupChatHandler(
                        coroutineScope = coroutineScope,
                        chatId = chatId,
                        onOpenGroupChat = onOpenGroupChat,
                        userApi = userApi,
                        currentUserId = currentUserId,
                        onOpenProfile = onOpenProfile,
                        context = context,
                    ),
                onOpenPostComments = postCommentsHandler(onOpenPostComments, context),
                onOpenStory = storyHandler(onOpenStory, context),
                onOpenMap = mapHandler(onOpenMap, context),
                onForwardMessage =
                    forwardHandler(
                        coroutineScope = coroutineScope,
                        forwardSourceMessage = forwardSourceMessage,
                        showForwardTargetDialog = showForwardTargetDialog,
                        forwardQuery = forwardQuery,
                        chatsApi = chatsApi,
                        userApi = userApi,
                        currentUserId = currentUserId,
                        chatId = chatId,
                        isForwardTargetsLoading = isForwardTargetsLoading,
                        forwardTargets = forwardTargets,
                    ),
            )
        }
    }
}
