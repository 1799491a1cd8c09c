/*
 * Captures a coroutine scope, the chats and user APIs, a Context, two fixed strings and six
 * MutableState holders, then on each invocation with a Boolean forwards them and that Boolean to
 * stubScreensLambda71. The MutableState fields are shared references, so any value the called
 * function writes into them is seen by every other reader of the same state objects.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class StubScreensKtExternalSyntheticLambda71(val scope: CoroutineScope,
                                             val cachedChatsState: MutableState<CachedChatsLoaderResult?>,
                                             val chatsApi: BackendChatsApi,
                                             val firstText: String,
                                             val secondText: String,
                                             val firstTextState: MutableState<String?>,
                                             val userApi: BackendUserApi,
                                             val accountSettingsState: MutableState<BackendAccountSettings?>,
                                             val secondTextState: MutableState<String?>,
                                             val context: Context,
                                             val thirdTextState: MutableState<String?>,
                                             val fourthTextState: MutableState<String?>) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // Passing null or a non-Boolean makes the cast throw; true and false both reach the call.
        return stubScreensLambda71(this.scope, this.cachedChatsState, this.chatsApi, this.firstText, this.secondText, this.firstTextState, this.userApi, this.accountSettingsState, this.secondTextState, this.context, this.thirdTextState, this.fourthTextState, value as Boolean)
    }
}
