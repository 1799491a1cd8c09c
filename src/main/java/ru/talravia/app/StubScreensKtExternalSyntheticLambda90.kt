/*
 * Holds the same thirteen values in the same order as StubScreensKtExternalSyntheticLambda87, but
 * takes two call arguments, a Boolean and then a String, and appends both after the captured
 * values when calling stubScreensLambda90.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * The three MutableState<String?> fields and the two MutableState<Boolean> fields are easy to mix
 * up: their positions in the call below decide which parameter each one fills, and the compiler
 * cannot catch a swap between fields of one type.
 */
class StubScreensKtExternalSyntheticLambda90(val scope: CoroutineScope,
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
                                             val chatSettingsState: MutableState<List<BackendChatSettings>>) : Function2<Any?, Any?, Any?> {
    override fun invoke(value: Any?, text: Any?): Any? {
        // For example, invoke(true, "abc") forwards true and then "abc" as the last two arguments;
        // passing them in the other order makes the Boolean cast throw.
        return stubScreensLambda90(this.scope, this.firstText, this.chatsApi, this.secondText, this.firstTextState, this.context, this.firstFlagState, this.accountsState, this.userApi, this.secondTextState, this.thirdTextState, this.secondFlagState, this.chatSettingsState, value as Boolean, text as String)
    }
}
