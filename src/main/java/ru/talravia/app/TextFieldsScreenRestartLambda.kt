/*
 * Holds four strings, two flags, four actions, nine handlers, a block and three Ints, and on each
 * call appends the given Composer and Int before passing everything to restartTextFieldsScreen.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

/** Recomposition callback that re-runs the screen with the captured arguments. */
class TextFieldsScreenRestartLambda(
    val text: String,
    val text1: String,
    val text2: String,
    val text3: String,
    val flag: Boolean,
    val flag1: Boolean,
    val action: Function0<*>,
    val action1: Function0<*>,
    val handler: Function1<*, *>,
    val action2: Function0<*>,
    val handler1: Function1<*, *>,
    val handler2: Function1<*, *>,
    val handler3: Function1<*, *>,
    val handler4: Function1<*, *>,
    val block: Function2<*, *, *>,
    val action3: Function0<*>,
    val handler5: Function1<*, *>,
    val handler6: Function1<*, *>,
    val handler7: Function1<*, *>,
    val handler8: Function1<*, *>,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Composer, Int, Any?> {

    /**
     * Argument order must track restartTextFieldsScreen's parameters; actions and handlers are
     * interleaved, and same-typed neighbours such as handler1 to handler4 still compile if
     * swapped.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        return restartTextFieldsScreen(text, text1, text2, text3, flag, flag1, action, action1, handler, action2, handler1, handler2, handler3, handler4, block, action3, handler5, handler6, handler7, handler8, changed, changed1, defaults, composer, flags)
    }
}
