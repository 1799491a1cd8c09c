/*
 * Thin wrapper that hands its arguments to loadForwardTargets, mapping chatId to currentChatId and
 * the two MutableState holders to isLoadingState and targetsState.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

private suspend fun reloadForwardTargets(
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    currentUserId: String,
    chatId: String,
    isForwardTargetsLoading: MutableState<Boolean>,
    forwardTargets: MutableState<List<ForwardTargetOption>>
) {
    // The call suspends, so this must run inside a coroutine.
    loadForwardTargets(
        chatsApi = chatsApi,
        userApi = userApi,
        currentUserId = currentUserId,
        currentChatId = chatId,
        isLoadingState = isForwardTargetsLoading,
        targetsState = forwardTargets
    )
}
