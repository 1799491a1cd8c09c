/*
 * Stores eight values, including a required action and a chats API, and calls stubScreensLambda84
 * with them when invoked with no arguments, returning its result.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * firstText and secondText are both Strings, so swapping them at construction would compile yet
 * pass each one in the other's place.
 */
class StubScreensKtExternalSyntheticLambda84(val scope: CoroutineScope,
                                             val firstText: String,
                                             val action: Function0<Unit>,
                                             val chatsApi: BackendChatsApi,
                                             val secondText: String,
                                             val textState: MutableState<String?>,
                                             val context: Context,
                                             val flagState: MutableState<Boolean>) : Function0<Any?> {
    override fun invoke(): Any? {
        return stubScreensLambda84(this.scope, this.firstText, this.action, this.chatsApi, this.secondText, this.textState, this.context, this.flagState)
    }
}
