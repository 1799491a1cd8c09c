/*
 * Wraps a coroutine scope, two mutable states, a live API, a string, a third state and an Android
 * Context into a no-argument function object, and each call forwards them to
 * liveStreamScreenLambda21.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendLiveApi

/** Holds the captured values and hands them to [liveStreamScreenLambda21]. */
class ExternalSyntheticLambda21(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val liveApi: BackendLiveApi,
    val text: String,
    val thirdState: MutableState<*>,
    val context: Context,
) : () -> Any? {

    override fun invoke(): Any? {
        // Unlike the other no-argument holders here, this one takes no callback and passes a
        // Context last.
        return liveStreamScreenLambda21(scope, firstState, secondState, liveApi, text, thirdState, context)
    }
}
