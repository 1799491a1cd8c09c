/*
 * Draws one row of a private chat's lazy list. It is a function object that gets a LazyItemScope
 * and an index, looks up the timeline item at that index, and shows either a day divider or a
 * message row. For a message row it works out whether the message is the user's own, an info or
 * call event, or incoming. It then builds each row callback as a small action object wrapped in
 * remember, so the same object is kept across recompositions until its keys change. The chat's
 * shared MutableState holders (messages, load state, action menu, edit, reply and forward state)
 * are handed to those objects rather than copied.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * Takes every input a row needs, so a single instance can serve as the list's item content. The
 * items list must match the item count the list was given, because invoke indexes it directly and
 * an out-of-range index throws.
 */
private class PrivateChatItemContent(
    private val items: List<PrivateChatTimelineItem>,
    private val currentUserId: String,
    private val privateConversationKey: String,
    private val privateReadReceiptMarks: Map<String, String>,
    private val storiesApi: BackendStoriesApi,
    private val coroutineScope: CoroutineScope,
    private val chatsApi: BackendChatsApi,
    private val chatId: String,
    private val editingMessageId: MutableState<String?>,
    private val editingReplyPayload: MutableState<String?>,
    private val pendingReply: MutableState<PrivateReplyDraft?>,
    private val onOpenProfile: (String) -> Unit,
    private val userApi: BackendUserApi,
    private val onOpenGroupChat: (String) -> Unit,
    private val context: Context,
    private val onOpenPostComments: (String) -> Unit,
    private val onOpenStory: (String) -> Unit,
    private val onOpenMap: () -> Unit,
    private val currentAvatarUrl: MutableState<String?>,
    private val peerAvatarUrl: MutableState<String?>,
    private val messages: MutableState<List<PrivateChatMessage>>,
    private val chatState: MutableState<ChatLoadState>,
    private val actionMenuMessage: MutableState<PrivateChatMessage?>,
    private val currentUsername: MutableState<String?>,
    private val peerHandle: MutableState<String?>,
    private val forwardSourceMessage: MutableState<PrivateChatMessage?>,
    private val showForwardTargetDialog: MutableState<Boolean>,
    private val forwardQuery: MutableState<String>,
    private val isForwardTargetsLoading: MutableState<Boolean>,
    private val forwardTargets: MutableState<List<UserSearchResult>>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index is the position the lazy list is composing, so the row follows the timeline
        // order exactly.
        val item = items[index]
        when (item) {
            is PrivateChatTimelineItem.DayDivider -> PrivateChatDayDividerIOS(item.label)
            is PrivateChatTimelineItem.MessageItem -> {
                val message = item.message
                // Ownership is decided only by comparing the sender id with the current user id.
                val isMine = message.senderId == currentUserId
                val isEventMessage = isInfoOrCallMessage(message)
                // Example: an info or call message sent by the peer has isEventMessage true, so
                // isIncoming is false and no reactions are allowed. A plain text message from the
                // peer gives true.
                val isIncoming = !isEventMessage && !isMine
                PrivateChatMessageRowIOS(
                    privateConversationKey = privateConversationKey,
                    message = message,
                    isMine = isMine,
                    readReceiptKey = privateReadReceiptMarks[message.id],
                    storiesApi = storiesApi,
                    currentUserAvatarUrl = currentAvatarUrl.value,
                    peerAvatarUrl = peerAvatarUrl.value,
                    resolvedReactions = message.reactions,
                    currentUserId = currentUserId,
                    canReact = isIncoming,
                    onToggleReaction = if (isIncoming) {
                        // The message is one of the keys, so an edited or updated message gets a
                        // fresh reaction action holding the new value.
                        remember(coroutineScope, currentUserId, chatsApi, chatId, message) {
                            PrivateChatMessageChatsAction(coroutineScope, message, currentUserId, chatsApi, chatId, messages, chatState)
                        }
                    } else null,
                    onOpenActions = remember(message) {
                        // Keyed only on the message. The action receives the shared action-menu
                        // state, which is where the chosen message goes.
                        PrivateChatOpenActionMenu(message, actionMenuMessage)
                    },
                    onReplyActionsOpen = if (isEventMessage) null else remember(editingMessageId, editingReplyPayload, pendingReply, currentUserId, message) {
                        PrivateChatEditOrReplyAction(message, editingMessageId, editingReplyPayload, currentUserId, currentUsername, peerHandle, pendingReply)
                    },
                    onOpenProfile = remember(onOpenProfile) {
                        PrivateChatProfileOpener(onOpenProfile)
                    },
                    onOpenSharedContact = remember(coroutineScope, userApi, currentUserId, onOpenProfile, chatId, onOpenGroupChat) {
                        // Gets the chat id, the group-chat and profile callbacks, the user API and
                        // the chat load state, so opening a shared contact can lead either to a
                        // group chat or to a profile.
                        PrivateChatGroupOpener(coroutineScope, chatId, onOpenGroupChat, userApi, currentUserId, onOpenProfile, chatState)
                    },
                    onOpenPostComments = remember(context, onOpenPostComments) {
                        // The comments, story and map openers each receive the Android context
                        // together with their navigation callback.
                        PrivateChatCommentsOpener(context, onOpenPostComments)
                    },
                    onOpenStory = remember(context, onOpenStory) {
                        PrivateChatStoryOpener(context, onOpenStory)
                    },
                    onOpenMap = remember(context, onOpenMap) {
                        PrivateChatMapOpener(context, onOpenMap)
                    },
                    onForward = remember(coroutineScope, chatsApi, currentUserId, userApi, chatId) {
                        // Hands over every forward-dialog state (source message, visibility,
                        // query, loading flag and target list), so all rows share one forward
                        // dialog.
                        PrivateChatForwardAction(coroutineScope, forwardSourceMessage, showForwardTargetDialog, forwardQuery, chatsApi, currentUserId, userApi, isForwardTargetsLoading, forwardTargets, chatState, chatId)
                    }
                )
            }
        }
    }
}
