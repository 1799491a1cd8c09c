/*
 * Handles a forward request on a chat message. It records the message, opens the target dialog
 * with an empty search query, and then loads forward targets in the background. All of this state
 * is held in Compose MutableState holders shared with the caller, so writing them here makes the
 * dialog recompose.
 */
package ru.talravia.app

import kotlinx.coroutines.launch
import ru.talravia.core.network.PrivateChatMessage

internal class PrivateChatForwardClick(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val forwardSourceMessage: androidx.compose.runtime.MutableState<PrivateChatMessage?>,
    private val showForwardTargetDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val forwardQuery: androidx.compose.runtime.MutableState<String>,
    private val chatsApi: ru.talravia.core.network.BackendChatsApi,
    private val currentUserId: String,
    private val userApi: ru.talravia.core.network.BackendUserApi,
    private val isForwardTargetsLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val forwardTargets: androidx.compose.runtime.MutableState<List<ForwardTargetOption>>,
    private val chatState: androidx.compose.runtime.MutableState<String>,
    private val chatId: String
) : (PrivateChatMessage) -> Unit {
    override fun invoke(sourceMessage: PrivateChatMessage) {
        forwardSourceMessage.value = sourceMessage
        showForwardTargetDialog.value = true
        // The query is reset so that an earlier search does not filter the new target list.
        forwardQuery.value = ""
        coroutineScope.launch {
            loadForwardTargets(chatsApi, currentUserId, userApi, isForwardTargetsLoading, forwardTargets, chatState, chatId)
        }
    }
}
