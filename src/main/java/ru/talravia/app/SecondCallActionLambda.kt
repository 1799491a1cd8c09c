/*
 * Captures thirteen state holders, a coroutine scope, a context, three strings, the calls and user
 * APIs and a result launcher, and invoke forwards them all to runSecondCallAction.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendUserApi

/** Action callback using the calls and user APIs with the captured state. */
class SecondCallActionLambda(
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val scope: CoroutineScope,
    val context: Context,
    val text: String,
    val text1: String,
    val text2: String,
    val callsApi: BackendCallsApi,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val userApi: BackendUserApi,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val launcher: ManagedActivityResultLauncher<*, *>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val state11: MutableState<*>,
    val state12: MutableState<*>
) : Function0<Any?> {

    /**
     * Returns runSecondCallAction's result unchanged; the captured references are the same on each
     * call, so later state changes show through them.
     */
    override fun invoke(): Any? {
        // Constructor order is the argument order, and the star-projected state types let a
        // swapped pair compile without error.
        return runSecondCallAction(state, state1, scope, context, text, text1, text2, callsApi, state2, state3, state4, userApi, state5, state6, state7, state8, launcher, state9, state10, state11, state12)
    }
}
