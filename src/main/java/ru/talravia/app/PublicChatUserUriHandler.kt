/*
 * Binds onPublicChatUserUri to a fixed scope, Context, both backend APIs, two strings and six
 * mutable states so that it can be invoked with only a Uri. The Uri is appended after the stored
 * values, and the callee's result is returned.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class PublicChatUserUriHandler(
    val scope: CoroutineScope,
    val firstText: String,
    val context: Context,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val userApi: BackendUserApi,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
) : (Uri) -> Any? {
    override fun invoke(uri: Uri): Any? {
        // The strings and states are interleaved with the Context and APIs; moving any of them in
        // this call would pass a value into a different parameter.
        return onPublicChatUserUri(
            this.scope,
            this.firstText,
            this.context,
            this.chatsApi,
            this.secondText,
            this.firstState,
            this.secondState,
            this.userApi,
            this.thirdState,
            this.fourthState,
            this.fifthState,
            this.sixthState,
            uri
        )
    }
}
