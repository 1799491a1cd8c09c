/*
 * Turns a chosen ForwardTargetOption into a call of stubScreensLambda437, supplying an Android
 * Context, a coroutine scope, six MutableState holders, a BackendChatsApi and two strings captured
 * at construction. The option goes last, and the callee's result is returned as is.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class StubScreensKtExternalSyntheticLambda437(
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val api: BackendChatsApi,
    private val text: String,
    private val text1: String,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
) : (ForwardTargetOption) -> Any {
    /**
     * The option is the only per-call input; every other argument is the same object on each call.
     */
    override fun invoke(option: ForwardTargetOption): Any {
        return stubScreensLambda437(
            context,
            scope,
            state,
            state1,
            api,
            text,
            text1,
            state2,
            state3,
            state4,
            state5,
            option
        )
    }
}
