/*
 * Turns onPublicChatMapResult into a callback that receives a Map. The scope, nine states,
 * Context, chats API, two strings and a LazyListState are captured at construction, and the map
 * from each call is appended as the final argument.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class PublicChatMapResultHandler(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val firstText: String,
    val fourthState: MutableState<*>,
    val context: Context,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val listState: LazyListState,
    val ninthState: MutableState<*>,
) : (Map<*, *>) -> Any? {
    /**
     * The map's key and value types are star-projected, so reading entries here yields Any?
     * values.
     */
    override fun invoke(result: Map<*, *>): Any? {
        return onPublicChatMapResult(
            this.scope,
            this.firstState,
            this.secondState,
            this.thirdState,
            this.firstText,
            this.fourthState,
            this.context,
            this.chatsApi,
            this.secondText,
            this.fifthState,
            this.sixthState,
            this.seventhState,
            this.eighthState,
            this.listState,
            this.ninthState,
            result
        )
    }
}
