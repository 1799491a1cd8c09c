/*
 * Holds the same kinds of values in the same order as PublicChatListAction, but routes them to
 * onPublicChatListAlternateAction when invoked without arguments. Because the two constructors are
 * identical, a caller can build either callback from the same arguments.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * Twenty properties, all read-only, fixed for the life of the instance.
 */
class PublicChatListAlternateAction(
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
        // Which of the two list callbacks runs is decided only by the class that was constructed;
        // the arguments passed on are the same.
        return onPublicChatListAlternateAction(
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
