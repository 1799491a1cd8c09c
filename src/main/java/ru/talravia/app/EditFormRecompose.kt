/*
 * Holds the full argument list of an edit form so the form can be run again from a Composer. The
 * list is five texts, a flag, two callbacks, five String handlers and the changed and defaults
 * masks. Invoking forwards all of them to StubScreensKt.recomposeEditForm, adding the call's
 * composer and force value at the end.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

// Restarts the composable with the captured arguments.
class EditFormRecompose(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val fifthText: String,
    val flag: Boolean,
    val firstCallback: Function0<Unit>,
    val firstHandler: Function1<String, Unit>,
    val secondHandler: Function1<String, Unit>,
    val thirdHandler: Function1<String, Unit>,
    val fourthHandler: Function1<String, Unit>,
    val fifthHandler: Function1<String, Unit>,
    val secondCallback: Function0<Unit>,
    val changed: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * changed and defaults stay as captured. Only composer and force differ from call to call.
     */
    override fun invoke(
        composer: Composer,
        force: Int,
    ) = StubScreensKt.recomposeEditForm(
        firstText,
        secondText,
        thirdText,
        fourthText,
        fifthText,
        flag,
        firstCallback,
        firstHandler,
        secondHandler,
        thirdHandler,
        fourthHandler,
        fifthHandler,
        secondCallback,
        changed,
        defaults,
        composer,
        force,
    )
}
