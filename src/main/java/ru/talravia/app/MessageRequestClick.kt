/*
 * Ties one PrivateChatMessage to the history-loading flags, message list state, APIs and error
 * holders, so that onMessageRequestClick can be passed where a no-argument function is expected.
 * Each call forwards every field in declaration order and returns that call's result.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * usersApiPath and loadErrorMessageTemplate are Strings fixed at construction, and the message is
 * bound per instance.
 */
class MessageRequestClick(
    val message: PrivateChatMessage,
    val scope: CoroutineScope,
    val isLoadingOlder: MutableState<*>,
    val hasMoreHistory: MutableState<*>,
    val activeChatId: MutableState<*>,
    val callError: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val usersApiPath: String,
    val userApi: BackendUserApi,
    val privateChatMessages: MutableState<*>,
    val reactionError: MutableState<*>,
    val loadError: MutableState<*>,
    val loadErrorMessageTemplate: String
) : () -> Any? {
    override fun invoke(): Any? = onMessageRequestClick(
        message,
        scope,
        isLoadingOlder,
        hasMoreHistory,
        activeChatId,
        callError,
        chatsApi,
        usersApiPath,
        userApi,
        privateChatMessages,
        reactionError,
        loadError,
        loadErrorMessageTemplate,
    )
}
