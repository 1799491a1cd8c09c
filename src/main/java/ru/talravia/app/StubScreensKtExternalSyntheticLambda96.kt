/*
 * Extends the capture list of StubScreensKtExternalSyntheticLambda71: the first twelve fields
 * match it in type and order, followed by a Boolean state, a String state, a LazyListState and two
 * more String states. Invoked with no arguments, it forwards all seventeen values to
 * stubScreensLambda96 and returns the result.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

/**
 * The LazyListState and the MutableState fields are held by reference, so any change the called
 * function makes to them is what the next call, and other holders of the same objects, will see.
 */
class StubScreensKtExternalSyntheticLambda96(val scope: CoroutineScope,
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
                                             val fourthTextState: MutableState<String?>,
                                             val flagState: MutableState<Boolean>,
                                             val fifthTextState: MutableState<String?>,
                                             val listState: LazyListState,
                                             val sixthTextState: MutableState<String?>,
                                             val seventhTextState: MutableState<String?>) : Function0<Any?> {
    override fun invoke(): Any? {
        // With seven MutableState<String?> fields in play, keeping these arguments in declaration
        // order is what routes each one to its intended parameter.
        return stubScreensLambda96(this.scope, this.cachedChatsState, this.chatsApi, this.firstText, this.secondText, this.firstTextState, this.userApi, this.accountSettingsState, this.secondTextState, this.context, this.thirdTextState, this.fourthTextState, this.flagState, this.fifthTextState, this.listState, this.sixthTextState, this.seventhTextState)
    }
}
