/*
 * Wraps a call to stubScreensLambda431 as a String-taking function object. The constructor
 * captures a coroutine scope, three MutableState holders, a PrivateChatMessage, a BackendChatsApi
 * and two strings, and each invoke forwards them with the incoming string appended last.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

class StubScreensKtExternalSyntheticLambda431(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val message: PrivateChatMessage,
    private val text: String,
    private val api: BackendChatsApi,
    private val text1: String,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
) : (String) -> Any {
    override fun invoke(input: String): Any {
        return stubScreensLambda431(scope, state, message, text, api, text1, state1, state2, input)
    }
}
