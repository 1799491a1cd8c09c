/*
 * Packages seven values into an object that, when invoked with a Composer and an Int, forwards all
 * of them to stubScreensLambda524 and returns that function's result unchanged.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

class StubScreensKtExternalSyntheticLambda524(val firstText: String,
                                              val secondText: String,
                                              val thirdText: String,
                                              val fourthText: String,
                                              val flag: Boolean,
                                              val action: Function0<Unit>?,
                                              val changedFlags: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // A first argument that is not a Composer, or a second that is null or not an Int, makes
        // the cast throw before the call happens.
        return stubScreensLambda524(this.firstText, this.secondText, this.thirdText, this.fourthText, this.flag, this.action, this.changedFlags, composer as Composer, changed as Int)
    }
}
