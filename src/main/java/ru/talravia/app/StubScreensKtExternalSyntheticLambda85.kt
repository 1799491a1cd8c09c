/*
 * Invoked without arguments, it forwards a coroutine scope, the chats API, two strings, a String
 * state, a Boolean state and a Context to stubScreensLambda85.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * Unlike StubScreensKtExternalSyntheticLambda84, this one has no action field and puts chatsApi
 * before both strings, so their constructor calls are not interchangeable.
 */
class StubScreensKtExternalSyntheticLambda85(val scope: CoroutineScope,
                                             val chatsApi: BackendChatsApi,
                                             val firstText: String,
                                             val secondText: String,
                                             val textState: MutableState<String?>,
                                             val flagState: MutableState<Boolean>,
                                             val context: Context) : Function0<Any?> {
    override fun invoke(): Any? {
        return stubScreensLambda85(this.scope, this.chatsApi, this.firstText, this.secondText, this.textState, this.flagState, this.context)
    }
}
