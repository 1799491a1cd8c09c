/*
 * Binds one PrivateChatMessage with the selection, error, forward and chat-key state holders so
 * that onMessageActionClick can be passed where a no-argument function is expected. Each call
 * forwards them in declaration order.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.PrivateChatMessage

/**
 * The message is fixed per instance, so each shown message needs its own instance.
 */
class MessageActionClick(
    val message: PrivateChatMessage,
    val selectedIds: MutableState<*>,
    val deleteForAll: MutableState<*>,
    val activeChatId: String,
    val callError: MutableState<*>,
    val reactionError: MutableState<*>,
    val forwardMessage: MutableState<*>,
    val activeChatKey: MutableState<*>
) : () -> Any? {
    override fun invoke(): Any? = onMessageActionClick(
        message,
        selectedIds,
        deleteForAll,
        activeChatId,
        callError,
        reactionError,
        forwardMessage,
        activeChatKey,
    )
}
