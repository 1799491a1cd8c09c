/*
 * Starts forwarding a message. It remembers the source message, opens the target dialog with an
 * empty search query, then loads possible targets in the background. The dialog is shown before
 * loading finishes, and loadForwardTargets updates the loading flag and target list it is given.
 */
package ru.talravia.app

import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

private class ForwardMessageSelected(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val forwardSourceMessage: androidx.compose.runtime.MutableState<ru.talravia.core.network.PrivateChatMessage?>,
    private val showForwardTargetDialog: androidx.compose.runtime.MutableState<Boolean>,
    private val forwardQuery: androidx.compose.runtime.MutableState<String>,
    private val chatsApi: BackendChatsApi,
    private val userApi: BackendUserApi,
    private val currentUserId: String,
    private val chatId: String,
    private val isForwardTargetsLoading: androidx.compose.runtime.MutableState<Boolean>,
    private val forwardTargets: androidx.compose.runtime.MutableState<List<ForwardTargetOption>>,
) : (ru.talravia.core.network.PrivateChatMessage) -> Unit {
    override fun invoke(sourceMessage: ru.talravia.core.network.PrivateChatMessage) {
        forwardSourceMessage.value = sourceMessage
        showForwardTargetDialog.value = true
        // Resetting the query means each forward starts with an unfiltered search, not the text
        // left from an earlier one.
        forwardQuery.value = ""
        coroutineScope.launch {
            // Loading runs in the coroutine scope, so invoke returns at once and the dialog can
            // show its loading state.
            loadForwardTargets(
                chatsApi = chatsApi,
                userApi = userApi,
                currentUserId = currentUserId,
                chatId = chatId,
                isLoading = isForwardTargetsLoading,
                targets = forwardTargets,
            )
        }
    }
}
