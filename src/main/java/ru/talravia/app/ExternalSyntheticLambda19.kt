/*
 * Holds the same seven values in the same order as ExternalSyntheticLambda12 and makes a
 * no-argument function of them, but each call passes them to liveStreamScreenLambda19 instead.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi

/** Holds the captured values and hands them to [liveStreamScreenLambda19]. */
class ExternalSyntheticLambda19(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val liveApi: BackendLiveApi,
    val action: () -> Unit,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
) : () -> Any? {

    override fun invoke(): Any? {
        // The result of liveStreamScreenLambda19 is returned as is, and this class adds no logic
        // of its own.
        return liveStreamScreenLambda19(scope, firstState, liveApi, action, secondState, thirdState, fourthState)
    }
}
