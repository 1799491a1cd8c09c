/*
 * Adapts onPublicChatContextUri to a callback that takes a Uri. The Context, scope, eight states,
 * chats API, two strings and list state are stored up front, and each call passes them along with
 * the received Uri, returning the target function's result as is.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class PublicChatContextUriHandler(
    val context: Context,
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val firstText: String,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val listState: LazyListState,
) : (Uri) -> Any? {
    override fun invoke(uri: Uri): Any? {
        // The Uri comes last; the captured values keep the order in which they are listed in the
        // constructor.
        return onPublicChatContextUri(
            this.context,
            this.scope,
            this.firstState,
            this.firstText,
            this.secondState,
            this.thirdState,
            this.fourthState,
            this.chatsApi,
            this.secondText,
            this.fifthState,
            this.sixthState,
            this.seventhState,
            this.eighthState,
            this.listState,
            uri
        )
    }
}
