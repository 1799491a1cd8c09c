/*
 * Packages a coroutine scope, four MutableState holders, a BackendChatsApi and three strings as a
 * no-argument function object that, on each invoke, calls stubScreensLambda439 with exactly those
 * values and returns what it returns.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class StubScreensKtExternalSyntheticLambda439(
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
) : () -> Any {
    /**
     * No input is taken, so repeated calls differ only through what the shared states hold.
     */
    override fun invoke(): Any {
        return stubScreensLambda439(
            scope,
            state,
            state1,
            api,
            text,
            text1,
            text2,
            state2,
            state3
        )
    }
}
