/*
 * Captures sixteen values, among them four strings, two flags, six string callbacks and an
 * optional action, and passes them to stubScreensLambda54 each time it is invoked with a Composer
 * and an Int. The fields are vals, so every invocation passes the same captured set, and only the
 * two call arguments vary between calls.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/**
 * Several fields share a type, such as the four Strings and the String callbacks, so reordering
 * them here or at the call below still compiles but hands each value to the wrong parameter.
 */
class StubScreensKtExternalSyntheticLambda54(val firstText: String,
                                             val secondText: String,
                                             val thirdText: String,
                                             val fourthText: String,
                                             val firstFlag: Boolean,
                                             val secondFlag: Boolean,
                                             val firstCallback: Function1<String, Unit>,
                                             val secondCallback: Function1<String, Unit>,
                                             val action: Function0<Unit>?,
                                             val thirdCallback: Function1<String, Unit>?,
                                             val fourthCallback: Function1<String, Unit>,
                                             val fifthCallback: Function1<String, Unit>,
                                             val sixthCallback: Function1<String, Unit>?,
                                             val changedFlags: Int,
                                             val changedFlags1: Int,
                                             val defaultFlags: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // changedFlags, changedFlags1 and defaultFlags go in as stored, ahead of the call-time
        // changed Int, which is appended last.
        return stubScreensLambda54(this.firstText, this.secondText, this.thirdText, this.fourthText, this.firstFlag, this.secondFlag, this.firstCallback, this.secondCallback, this.action, this.thirdCallback, this.fourthCallback, this.fifthCallback, this.sixthCallback, this.changedFlags, this.changedFlags1, this.defaultFlags, composer as Composer, changed as Int)
    }
}
