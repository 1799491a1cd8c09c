/*
 * Packages one chat message with a coroutine scope, mutable UI states, the chats and user APIs and
 * two strings into a no-argument callback. Invoking it hands all of them to onMessageBubbleAction
 * and returns that function's result.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

class MessageBubbleAction(
    val message: PrivateChatMessage,
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val userApi: BackendUserApi,
    val firstText: String,
    val secondText: String,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? {
        // The MutableState objects are passed by reference, so any value the callee writes into
        // them is seen by other code holding the same states.
        return onMessageBubbleAction(
            this.message,
            this.scope,
            this.firstState,
            this.secondState,
            this.thirdState,
            this.fourthState,
            this.chatsApi,
            this.userApi,
            this.firstText,
            this.secondText,
            this.fifthState,
            this.sixthState
        )
    }
}
