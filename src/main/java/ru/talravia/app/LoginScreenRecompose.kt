/*
 * Bundles the login screen's texts, flags, callbacks and numbers into one object that can be
 * called with a Composer and an Int, so the same inputs can be handed to recomposeLoginScreen
 * again later. Nothing is computed here: each call reads the stored values and forwards them
 * unchanged, returning whatever recomposeLoginScreen returns.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/**
 * Every argument except the Composer and the Int is a read-only property fixed at construction, so
 * repeated invocations pass identical references.
 */
class LoginScreenRecompose(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val firstHandler: Function1<*, *>,
    val thirdAction: Function0<*>,
    val secondHandler: Function1<*, *>,
    val thirdHandler: Function1<*, *>,
    val fourthHandler: Function1<*, *>,
    val fifthHandler: Function1<*, *>,
    val twoArgumentHandler: Function2<*, *, *>,
    val fourthAction: Function0<*>,
    val sixthHandler: Function1<*, *>,
    val seventhHandler: Function1<*, *>,
    val eighthHandler: Function1<*, *>,
    val ninthHandler: Function1<*, *>,
    val firstNumber: Int,
    val secondNumber: Int,
    val thirdNumber: Int,
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, changed: Int): Any? {
        // Arguments are positional, so their order here decides which parameter of
        // recomposeLoginScreen gets each value; the two call-time values go last.
        return recomposeLoginScreen(
            this.firstText,
            this.secondText,
            this.thirdText,
            this.fourthText,
            this.firstFlag,
            this.secondFlag,
            this.firstAction,
            this.secondAction,
            this.firstHandler,
            this.thirdAction,
            this.secondHandler,
            this.thirdHandler,
            this.fourthHandler,
            this.fifthHandler,
            this.twoArgumentHandler,
            this.fourthAction,
            this.sixthHandler,
            this.seventhHandler,
            this.eighthHandler,
            this.ninthHandler,
            this.firstNumber,
            this.secondNumber,
            this.thirdNumber,
            composer,
            changed
        )
    }
}
