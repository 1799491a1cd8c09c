/*
 * Callback that opens the chat behind a swiped display row. It closes any swiped-open row, clears
 * the preview, and then passes the row, its navigation callbacks, scope, state holders and backend
 * client to openChatDisplayRow.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

internal class SwipeOpenChatAction(
    private val displayRow: ChatListDisplayRow,
    private val openedSwipeRowKey: MutableState<String?>,
    private val previewChatRow: MutableState<ChatListDisplayRow?>,
    private val onOpenPrivateChat: (String, String) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val privateChats: MutableState<List<ChatListRowModel>>,
    private val groupChats: MutableState<List<ChatListRowModel>>,
    private val context: Context,
    private val userId: String,
    private val peerUsers: MutableState<Map<String, PublicUserSummary>>,
    private val chatsApi: BackendChatsApi,
    private val onOpenGroupChat: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Both are cleared before opening, so no swipe or preview stays visible over the chat
        // being opened.
        openedSwipeRowKey.value = null
        previewChatRow.value = null
        // openChatDisplayRow decides which of the two open callbacks is used and what work runs on
        // the scope.
        openChatDisplayRow(
            onOpenPrivateChat = onOpenPrivateChat,
            coroutineScope = coroutineScope,
            privateChats = privateChats,
            groupChats = groupChats,
            context = context,
            userId = userId,
            peerUsers = peerUsers,
            chatsApi = chatsApi,
            onOpenGroupChat = onOpenGroupChat,
            row = displayRow,
        )
    }
}
