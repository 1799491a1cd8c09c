/*
 * Captures a flag, a coroutine scope, twelve mutable states, the chats API, two strings, a Context
 * and a LazyListState so that a no-argument callback can later run onPublicChatApiAction with
 * them. Invoking the object does no work of its own; it returns whatever that function returns.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * The flag is a val, so a different value needs a new instance rather than a change to this one.
 */
class PublicChatApiAction(
    val flag: Boolean,
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val firstText: String,
    val secondText: String,
    val context: Context,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
    val tenthState: MutableState<*>,
    val eleventhState: MutableState<*>,
    val twelfthState: MutableState<*>,
    val listState: LazyListState,
) : () -> Any? {
    override fun invoke(): Any? {
        // Positional call: the argument order here, not the property names, decides which
        // parameter of onPublicChatApiAction receives each value.
        return onPublicChatApiAction(
            this.flag,
            this.scope,
            this.firstState,
            this.secondState,
            this.thirdState,
            this.fourthState,
            this.chatsApi,
            this.firstText,
            this.secondText,
            this.context,
            this.fifthState,
            this.sixthState,
            this.seventhState,
            this.eighthState,
            this.ninthState,
            this.tenthState,
            this.eleventhState,
            this.twelfthState,
            this.listState
        )
    }
}
