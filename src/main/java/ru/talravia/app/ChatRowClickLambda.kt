/*
 * Binds one chat list row and the surrounding screen state into a no-argument click handler that
 * defers to onChatRowClick, so each instance holds exactly one row.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/** Click callback for a chat list row, bound to the captured state. */
internal class ChatRowClickLambda(
    val row: ChatListDisplayRow,
    val openedSwipeRowKey: MutableState<String?>,
    val onOpenPrivateChat: (String, String) -> Unit,
    val coroutineScope: CoroutineScope,
    val privateChats: MutableState<List<ChatListRowModel>>,
    val groupChats: MutableState<List<ChatListRowModel>>,
    val context: Context,
    val userId: String,
    val peerUsers: MutableState<Map<String, PublicUserSummary>>,
    val chatsApi: BackendChatsApi,
    val onOpenGroupChat: (String) -> Unit
) : Function0<Any?> {

    /**
     * Each call forwards the row, the shared swipe key, both chat lists, the peer map, the chats
     * API and both open callbacks in constructor order, and returns the result unchanged.
     */
    override fun invoke(): Any? {
        return onChatRowClick(row, openedSwipeRowKey, onOpenPrivateChat, coroutineScope, privateChats, groupChats, context, userId, peerUsers, chatsApi, onOpenGroupChat)
    }
}
