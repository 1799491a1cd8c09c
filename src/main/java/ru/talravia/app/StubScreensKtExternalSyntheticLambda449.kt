/*
 * Feeds a DisposableEffectScope into stubScreensLambda449 together with one string and twenty
 * MutableState holders captured at construction. Each invoke passes text first, then state and
 * state1 through state19 in that order, and the scope last, returning whatever the callee returns.
 */
package ru.talravia.app

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/**
 * All twenty holders share the type MutableState<Any?>, so the compiler cannot catch a misordered
 * pair. The order here must match the parameter list of stubScreensLambda449 exactly.
 */
class StubScreensKtExternalSyntheticLambda449(
    private val text: String,
    private val state: MutableState<Any?>,
    private val state1: MutableState<Any?>,
    private val state2: MutableState<Any?>,
    private val state3: MutableState<Any?>,
    private val state4: MutableState<Any?>,
    private val state5: MutableState<Any?>,
    private val state6: MutableState<Any?>,
    private val state7: MutableState<Any?>,
    private val state8: MutableState<Any?>,
    private val state9: MutableState<Any?>,
    private val state10: MutableState<Any?>,
    private val state11: MutableState<Any?>,
    private val state12: MutableState<Any?>,
    private val state13: MutableState<Any?>,
    private val state14: MutableState<Any?>,
    private val state15: MutableState<Any?>,
    private val state16: MutableState<Any?>,
    private val state17: MutableState<Any?>,
    private val state18: MutableState<Any?>,
    private val state19: MutableState<Any?>,
) : (DisposableEffectScope) -> Any {
    /**
     * effectScope is the only per-call input.
     */
    override fun invoke(effectScope: DisposableEffectScope): Any {
        return stubScreensLambda449(
            text,
            state,
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            state7,
            state8,
            state9,
            state10,
            state11,
            state12,
            state13,
            state14,
            state15,
            state16,
            state17,
            state18,
            state19,
            effectScope
        )
    }
}
