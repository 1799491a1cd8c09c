/*
 * Captures a wide set of screen inputs, namely four strings, eleven no-argument actions, two
 * one-argument handlers, a two-argument block, five flags, a Long number and four Ints, and passes
 * them all, plus the call's Composer and Int, to restartLargeScreen.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Recomposition callback that re-runs the screen with the captured arguments. */
class LargeScreenRestartLambda(
    val text: String,
    val handler: Function1<*, *>,
    val flag: Boolean,
    val flag1: Boolean,
    val action: Function0<*>,
    val text1: String,
    val text2: String,
    val action1: Function0<*>,
    val text3: String,
    val action2: Function0<*>,
    val action3: Function0<*>,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val block: Function2<*, *, *>,
    val handler1: Function1<*, *>,
    val action6: Function0<*>,
    val action7: Function0<*>,
    val action8: Function0<*>,
    val action9: Function0<*>,
    val action10: Function0<*>,
    val flag2: Boolean,
    val flag3: Boolean,
    val flag4: Boolean,
    val number: Long,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Arguments keep constructor order; with eleven Function0<*> fields, swapping two actions
     * compiles without error, so any edit here must match restartLargeScreen's parameter list.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartLargeScreen(text, handler, flag, flag1, action, text1, text2, action1, text3, action2, action3, action4, action5, block, handler1, action6, action7, action8, action9, action10, flag2, flag3, flag4, number, changed, changed1, changed2, defaults, composer, flags)
    }
}
