/*
 * Bundles a LifecycleOwner, a fixed flag and string, a coroutine scope, the user and stories APIs,
 * a Context and several MutableState holders, and runs stubScreensLambda8 against a
 * DisposableEffectScope supplied at call time, returning whatever it yields.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi

/**
 * The two Long states, two Boolean states and the String state are stored as references, so writes
 * made through them during one call persist for later calls and for anything else holding the same
 * objects.
 */
class StubScreensKtExternalSyntheticLambda8(val lifecycleOwner: LifecycleOwner,
                                            val flag: Boolean,
                                            val scope: CoroutineScope,
                                            val userApi: BackendUserApi,
                                            val text: String,
                                            val textState: MutableState<String?>,
                                            val firstFlagState: MutableState<Boolean>,
                                            val context: Context,
                                            val secondFlagState: MutableState<Boolean>,
                                            val storiesApi: BackendStoriesApi,
                                            val firstTimeState: MutableState<Long>,
                                            val secondTimeState: MutableState<Long>) : Function1<Any?, Any?> {
    override fun invoke(effectScope: Any?): Any? {
        // Only a DisposableEffectScope argument gets past the cast; null or any other type throws.
        return stubScreensLambda8(this.lifecycleOwner, this.flag, this.scope, this.userApi, this.text, this.textState, this.firstFlagState, this.context, this.secondFlagState, this.storiesApi, this.firstTimeState, this.secondTimeState, effectScope as DisposableEffectScope)
    }
}
