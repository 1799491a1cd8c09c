/*
 * Holds a Boolean flag, a coroutine scope, four MutableState holders, a PrivateChatMessage, a
 * BackendChatsApi and three strings, and exposes them as a no-argument function that calls
 * stubScreensLambda434 with those fixed values and returns its result.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

class StubScreensKtExternalSyntheticLambda434(
    private val flag: Boolean,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val message: PrivateChatMessage,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
) : () -> Any {
    /**
     * Several parameters share a type (four MutableState, three String), so a swapped pair here
     * would still compile but pass the wrong holder.
     */
    override fun invoke(): Any {
        return stubScreensLambda434(
            flag,
            scope,
            state,
            state1,
            message,
            api,
            text,
            text1,
            text2,
            state2,
            state3
        )
    }
}
