/*
 * Holds five strings, a flag, callbacks and three Int values, and on each call with a Composer and
 * an Int forwards all of them, in constructor order, to restartForm.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Recomposition callback that re-runs the form with the captured arguments. */
class FormRestartLambda(
    val text: String,
    val text1: String,
    val text2: String,
    val text3: String,
    val text4: String,
    val flag: Boolean,
    val action: Function0<*>,
    val handler: Function1<*, *>,
    val handler1: Function1<*, *>,
    val handler2: Function1<*, *>,
    val block: Function2<*, *, *>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * The three stored Ints pass through as captured; only composer and flags differ between
     * calls.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartForm(text, text1, text2, text3, text4, flag, action, handler, handler1, handler2, block, changed, changed1, defaults, composer, flags)
    }
}
