/*
 * Keeps five strings, a flag, two actions, five string callbacks and two Ints, and when invoked
 * with a Composer and an Int calls stubScreensLambda94 with all of them, putting the two call
 * arguments last.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/**
 * Both actions are non-null Function0<Unit> values, so unlike the optional action in
 * StubScreensKtExternalSyntheticLambda54 a caller must always supply them; the two Ints are stored
 * as given and are independent of the Int passed at call time.
 */
class StubScreensKtExternalSyntheticLambda94(val firstText: String,
                                             val secondText: String,
                                             val thirdText: String,
                                             val fourthText: String,
                                             val fifthText: String,
                                             val flag: Boolean,
                                             val firstAction: Function0<Unit>,
                                             val firstCallback: Function1<String, Unit>,
                                             val secondCallback: Function1<String, Unit>,
                                             val thirdCallback: Function1<String, Unit>,
                                             val fourthCallback: Function1<String, Unit>,
                                             val fifthCallback: Function1<String, Unit>,
                                             val secondAction: Function0<Unit>,
                                             val changedFlags: Int,
                                             val defaultFlags: Int) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        // Wrong argument types make either cast throw.
        return stubScreensLambda94(this.firstText, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.flag, this.firstAction, this.firstCallback, this.secondCallback, this.thirdCallback, this.fourthCallback, this.fifthCallback, this.secondAction, this.changedFlags, this.defaultFlags, composer as Composer, changed as Int)
    }
}
