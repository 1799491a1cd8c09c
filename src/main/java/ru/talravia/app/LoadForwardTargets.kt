/*
 * Forwards a forward-target load request to loadForwardTargets, passing the chat and user APIs,
 * the loading flag, the target list holder, the chat state and the chat id in the same order.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

private suspend fun launchLoadForwardTargets(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    userApi: BackendUserApi,
    isForwardTargetsLoading: MutableState<Boolean>,
    forwardTargets: MutableState<List<ForwardTargetOption>>,
    chatState: MutableState<String>,
    chatId: String
) {
    loadForwardTargets(chatsApi, currentUserId, userApi, isForwardTargetsLoading, forwardTargets, chatState, chatId)
}
