/*
 * Holds strings, flags, callbacks and two Ints; when called with a Composer and an Int, it appends
 * both and passes everything to restartDetails.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Recomposition callback that re-runs the composable with the captured arguments. */
class DetailsRestartLambda(
    val text: String,
    val text1: String,
    val text2: String,
    val text3: String,
    val flag: Boolean,
    val flag1: Boolean,
    val text4: String,
    val text5: String,
    val text6: String,
    val flag2: Boolean,
    val action: Function0<*>,
    val handler: Function1<*, *>,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * changed and defaults go through as captured; only composer and flags vary from call to call.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartDetails(text, text1, text2, text3, flag, flag1, text4, text5, text6, flag2, action, handler, changed, defaults, composer, flags)
    }
}
