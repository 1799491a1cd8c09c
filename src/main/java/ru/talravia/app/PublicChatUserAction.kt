/*
 * Wraps onPublicChatUserAction as a no-argument callback carrying a coroutine scope, seven mutable
 * states, both the chats and user APIs, a Context and two strings.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * No LazyListState is captured, so the callee gets no list state from this object.
 */
class PublicChatUserAction(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val firstText: String,
    val thirdState: MutableState<*>,
    val context: Context,
    val secondText: String,
    val userApi: BackendUserApi,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
) : () -> Any? {
    override fun invoke(): Any? {
        // Values are forwarded in constructor order, and the callee's result is returned
        // unchanged.
        return onPublicChatUserAction(
            this.scope,
            this.firstState,
            this.secondState,
            this.chatsApi,
            this.firstText,
            this.thirdState,
            this.context,
            this.secondText,
            this.userApi,
            this.fourthState,
            this.fifthState,
            this.sixthState,
            this.seventhState
        )
    }
}
