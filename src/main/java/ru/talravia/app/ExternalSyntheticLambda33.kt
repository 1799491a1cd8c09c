/*
 * Packages seventeen values into a function of a DisposableEffectScope: two strings, a flag, a
 * coroutine scope, both APIs, a callback, two int states and eight mutable states. Each call
 * forwards them in constructor order, followed by the effect scope, to liveStreamScreenLambda33
 * and returns its result.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendUserApi

/** Holds the captured values and hands them to [liveStreamScreenLambda33] inside a disposable effect. */
class ExternalSyntheticLambda33(
    val firstText: String,
    val flag: Boolean,
    val firstState: MutableState<*>,
    val scope: CoroutineScope,
    val liveApi: BackendLiveApi,
    val secondText: String,
    val action: () -> Unit,
    val firstIntState: MutableIntState,
    val secondState: MutableState<*>,
    val userApi: BackendUserApi,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val secondIntState: MutableIntState,
) : (DisposableEffectScope) -> Any? {

    /**
     * Compared with ExternalSyntheticLambda15, the field order differs and there is one more state
     * and one more int state, so the two argument lists are not interchangeable.
     */
    override fun invoke(effectScope: DisposableEffectScope): Any? {
        // liveStreamScreenLambda33 receives these eighteen values by position, so reordering the
        // fields here shifts every value passed.
        return liveStreamScreenLambda33(
            firstText, flag, firstState, scope, liveApi, secondText, action, firstIntState, secondState, userApi,
            thirdState, fourthState, fifthState, sixthState, seventhState, eighthState, secondIntState, effectScope,
        )
    }
}
