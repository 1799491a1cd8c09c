/*
 * Stores the full set of values onPublicChatListAction needs, namely a coroutine scope, fourteen
 * mutable states, a Context, the chats API, two strings and a LazyListState, and exposes them as a
 * no-argument callback. Each invocation forwards the same references and returns the callee's
 * result.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * A caller passing arguments by position must follow this order, in which the Context, strings and
 * API sit between groups of states.
 */
class PublicChatListAction(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val context: Context,
    val firstText: String,
    val ninthState: MutableState<*>,
    val tenthState: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val eleventhState: MutableState<*>,
    val twelfthState: MutableState<*>,
    val thirteenthState: MutableState<*>,
    val fourteenthState: MutableState<*>,
    val listState: LazyListState,
) : () -> Any? {
    override fun invoke(): Any? {
        // The forwarded order matches the constructor order one for one.
        return onPublicChatListAction(
            this.scope,
            this.firstState,
            this.secondState,
            this.thirdState,
            this.fourthState,
            this.fifthState,
            this.sixthState,
            this.seventhState,
            this.eighthState,
            this.context,
            this.firstText,
            this.ninthState,
            this.tenthState,
            this.chatsApi,
            this.secondText,
            this.eleventhState,
            this.twelfthState,
            this.thirteenthState,
            this.fourteenthState,
            this.listState
        )
    }
}
