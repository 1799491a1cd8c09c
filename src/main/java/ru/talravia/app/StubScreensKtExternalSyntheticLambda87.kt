/*
 * Captures thirteen values: a scope, the chats and user APIs, a Context, two strings, a list of
 * accounts, a list of chat settings, and three String and two Boolean states. On each call with
 * one String it forwards them and that String to stubScreensLambda87. The lists sit inside
 * MutableState holders, so the called function can replace them, and other readers of those
 * holders then see the new list.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class StubScreensKtExternalSyntheticLambda87(val scope: CoroutineScope,
                                             val firstText: String,
                                             val chatsApi: BackendChatsApi,
                                             val secondText: String,
                                             val firstTextState: MutableState<String?>,
                                             val context: Context,
                                             val firstFlagState: MutableState<Boolean>,
                                             val accountsState: MutableState<List<BackendAccount>>,
                                             val userApi: BackendUserApi,
                                             val secondTextState: MutableState<String?>,
                                             val thirdTextState: MutableState<String?>,
                                             val secondFlagState: MutableState<Boolean>,
                                             val chatSettingsState: MutableState<List<BackendChatSettings>>) : Function1<Any?, Any?> {
    override fun invoke(text: Any?): Any? {
        // A null or non-String argument makes the cast throw before anything is forwarded.
        return stubScreensLambda87(this.scope, this.firstText, this.chatsApi, this.secondText, this.firstTextState, this.context, this.firstFlagState, this.accountsState, this.userApi, this.secondTextState, this.thirdTextState, this.secondFlagState, this.chatSettingsState, text as String)
    }
}
