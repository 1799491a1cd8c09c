/*
 * Captures an input form's arguments so StubScreensKt.recomposeInputForm can rerun the form with a
 * new Composer and force value. These are six texts, two flags, two callbacks, a text handler, a
 * nested content block and the firstChanged, secondChanged and defaults masks.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

// Restarts the composable with the captured arguments.
class InputFormRecompose(
    val firstText: String,
    val secondText: String,
    val thirdText: String,
    val fourthText: String,
    val fifthText: String,
    val flag: Boolean,
    val firstCallback: Function0<Unit>,
    val textHandler: Function1<String, Unit>,
    val secondFlag: Boolean,
    val secondCallback: Function0<Unit>,
    val sixthText: String,
    val content: Function2<Composer, Int, Unit>,
    val firstChanged: Int,
    val secondChanged: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * content is itself a (Composer, Int) -> Unit block and is passed through unchanged. The rerun
     * gets the same content lambda captured here.
     */
    override fun invoke(
        composer: Composer,
        force: Int,
    ) = StubScreensKt.recomposeInputForm(
        firstText,
        secondText,
        thirdText,
        fourthText,
        fifthText,
        flag,
        firstCallback,
        textHandler,
        secondFlag,
        secondCallback,
        sixthText,
        content,
        firstChanged,
        secondChanged,
        defaults,
        composer,
        force,
    )
}
