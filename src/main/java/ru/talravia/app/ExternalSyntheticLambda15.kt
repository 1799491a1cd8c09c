/*
 * Bundles two strings, a flag, a coroutine scope, both APIs, a callback, one int state and seven
 * mutable states into a function of a DisposableEffectScope. Each call passes them in constructor
 * order to liveStreamScreenLambda15 and returns its result.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendUserApi

/** Holds the captured values and hands them to [liveStreamScreenLambda15] inside a disposable effect. */
class ExternalSyntheticLambda15(
    val firstText: String,
    val flag: Boolean,
    val firstState: MutableState<*>,
    val scope: CoroutineScope,
    val firstIntState: MutableIntState,
    val secondState: MutableState<*>,
    val userApi: BackendUserApi,
    val secondText: String,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val liveApi: BackendLiveApi,
    val action: () -> Unit,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
) : (DisposableEffectScope) -> Any? {

    /**
     * The effect scope is the only value not fixed at construction, and it goes last in the
     * argument list.
     */
    override fun invoke(effectScope: DisposableEffectScope): Any? {
        // States are held by reference, so writes made through them by the callee reach every
        // other holder of the same state.
        return liveStreamScreenLambda15(
            firstText, flag, firstState, scope, firstIntState, secondState, userApi, secondText,
            thirdState, fourthState, fifthState, liveApi, action, sixthState, seventhState, effectScope,
        )
    }
}
