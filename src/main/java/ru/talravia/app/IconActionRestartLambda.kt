/*
 * Captures an icon, a label, two colors held as Long, a flag and an action, and forwards them with
 * the call's Composer and Int to restartIconAction.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

/** Recomposition callback that re-runs the icon action with the captured arguments. */
class IconActionRestartLambda(
    val icon: ImageVector,
    val text: String,
    val color: Long,
    val color1: Long,
    val flag: Boolean,
    val action: Function0<*>,
    val changed: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Returns restartIconAction's result as is.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartIconAction(icon, text, color, color1, flag, action, changed, defaults, composer, flags)
    }
}
