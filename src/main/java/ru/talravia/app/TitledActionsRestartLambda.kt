/*
 * Holds five strings, a flag, four actions, a handler, a block and two Ints, and on each call
 * passes them with the given Composer and Int to restartTitledActions.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Recomposition callback that re-runs the composable with the captured arguments. */
class TitledActionsRestartLambda(
    val text: String,
    val flag: Boolean,
    val text1: String,
    val text2: String,
    val text3: String,
    val action: Function0<*>,
    val action1: Function0<*>,
    val action2: Function0<*>,
    val action3: Function0<*>,
    val text4: String,
    val handler: Function1<*, *>,
    val block: Function2<*, *, *>,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * The result of restartTitledActions is returned unchanged; changed and defaults never vary
     * between calls.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartTitledActions(text, flag, text1, text2, text3, action, action1, action2, action3, text4, handler, block, changed, defaults, composer, flags)
    }
}
