/*
 * Makes onPublicChatNestedUri callable with just a Uri by capturing the scope, six mutable states,
 * Context, chats API, two strings and list state beforehand. Each call passes those stored values
 * and the Uri, then returns whatever the callee returns.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class PublicChatNestedUriHandler(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val firstText: String,
    val secondState: MutableState<*>,
    val context: Context,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val listState: LazyListState,
) : (Uri) -> Any? {
    override fun invoke(uri: Uri): Any? {
        // The Uri received at call time is the only value that changes between invocations.
        return onPublicChatNestedUri(
            this.scope,
            this.firstState,
            this.firstText,
            this.secondState,
            this.context,
            this.chatsApi,
            this.secondText,
            this.thirdState,
            this.fourthState,
            this.fifthState,
            this.sixthState,
            this.listState,
            uri
        )
    }
}
