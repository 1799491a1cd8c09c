package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/** Click callback for a chat list row, bound to the captured state. */
internal class ChatRowClickLambda(
    val row: ChatListDisplayRow,
    val state: MutableState<String?>,
    val block: (String, String) -> Unit,
    val scope: CoroutineScope,
    val state1: MutableState<List<ChatListRowModel>>,
    val state2: MutableState<List<ChatListRowModel>>,
    val context: Context,
    val text: String,
    val state3: MutableState<Map<String, PublicUserSummary>>,
    val api: BackendChatsApi,
    val handler: (String) -> Unit
) : Function0<Any?> {

    /**
     * The MutableState holders are passed by reference, so onChatRowClick reads their contents
     * when the row is clicked, not when this lambda was built.
     */
    override fun invoke(): Any? {
        return onChatRowClick(row, state, block, scope, state1, state2, context, text, state3, api, handler)
    }
}
