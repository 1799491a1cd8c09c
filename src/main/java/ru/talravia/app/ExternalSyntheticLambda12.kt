/*
 * Bundles a coroutine scope, a live API, a callback and four mutable states into a no-argument
 * function object, and every call passes them to liveStreamScreenLambda12.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi

/** Holds the captured values and hands them to [liveStreamScreenLambda12]. */
class ExternalSyntheticLambda12(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val liveApi: BackendLiveApi,
    val action: () -> Unit,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // Arguments go in constructor order, and the result is returned unchanged, so callers see
        // whatever liveStreamScreenLambda12 yields.
        return liveStreamScreenLambda12(scope, firstState, liveApi, action, secondState, thirdState, fourthState)
    }
}
