/*
 * Holds a coroutine scope, a live API, a string, a callback, five mutable states and an int state
 * as a no-argument function object, and each call forwards them in constructor order to
 * liveStreamScreenLambda48.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi

/** Holds the captured values and hands them to [liveStreamScreenLambda48]. */
class ExternalSyntheticLambda48(
    val scope: CoroutineScope,
    val liveApi: BackendLiveApi,
    val text: String,
    val action: () -> Unit,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val intState: MutableIntState,
) : () -> Any? {

    override fun invoke(): Any? {
        // Fields mirror ExternalSyntheticLambda22 exactly, and the only difference is that this
        // one calls liveStreamScreenLambda48, whose result is returned unchanged.
        return liveStreamScreenLambda48(
            scope, liveApi, text, action, firstState, secondState, thirdState, fourthState, fifthState, intState,
        )
    }
}
