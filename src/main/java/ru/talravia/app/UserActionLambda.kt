/*
 * Bundles a flag, a coroutine scope, twenty state holders, the user API, a string and one action
 * into a no-argument function whose invoke hands them to runUserAction.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendUserApi

/** Action callback using the user API with the captured state. */
class UserActionLambda(
    val flag: Boolean,
    val scope: CoroutineScope,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val api: BackendUserApi,
    val text: String,
    val action: Function0<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val state11: MutableState<*>,
    val state12: MutableState<*>,
    val state13: MutableState<*>,
    val state14: MutableState<*>,
    val state15: MutableState<*>,
    val state16: MutableState<*>,
    val state17: MutableState<*>,
    val state18: MutableState<*>,
    val state19: MutableState<*>
) : Function0<Any?> {

    /**
     * Returns runUserAction's result; the flag and string are fixed at construction, while the
     * state holders are references, so runUserAction sees whatever they hold when it reads them.
     */
    override fun invoke(): Any? {
        return runUserAction(flag, scope, state, state1, state2, state3, state4, api, text, action, state5, state6, state7, state8, state9, state10, state11, state12, state13, state14, state15, state16, state17, state18, state19)
    }
}
