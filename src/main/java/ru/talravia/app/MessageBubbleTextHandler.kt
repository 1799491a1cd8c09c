/*
 * Turns onMessageBubbleText into a one-argument callback: the scope, states, message, API, strings
 * and Context are fixed when the object is built, and only the text varies per call.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

class MessageBubbleTextHandler(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val message: PrivateChatMessage,
    val firstText: String,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val secondState: MutableState<*>,
    val context: Context,
) : (String) -> Any? {
    override fun invoke(text: String): Any? {
        // The incoming text goes last, after all stored values.
        return onMessageBubbleText(
            this.scope,
            this.firstState,
            this.message,
            this.firstText,
            this.chatsApi,
            this.secondText,
            this.secondState,
            this.context,
            text
        )
    }
}
