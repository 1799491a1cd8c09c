/*
 * Supplies composable content with six strings, a flag, two no-argument actions, five
 * single-argument callbacks and two Int values fixed at construction. Each composition call hands
 * them to stubScreensLambda441 together with the Composer and changed value it receives.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer

class StubScreensKtExternalSyntheticLambda441(
    private val text: String,
    private val text1: String,
    private val text2: String,
    private val text3: String,
    private val text4: String,
    private val text5: String,
    private val flag: Boolean,
    private val action: () -> Any,
    private val onText: (Any?) -> Any,
    private val onText1: (Any?) -> Any,
    private val onText2: (Any?) -> Any,
    private val onText3: (Any?) -> Any,
    private val onText4: (Any?) -> Any,
    private val action1: () -> Any,
    private val value: Int,
    private val value1: Int,
) : (Composer, Int) -> Any {
    /**
     * composer and changed come from the caller on each call and are placed after all sixteen
     * captured values, while value and value1 stay fixed and never come from the caller.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        return stubScreensLambda441(
            text,
            text1,
            text2,
            text3,
            text4,
            text5,
            flag,
            action,
            onText,
            onText1,
            onText2,
            onText3,
            onText4,
            action1,
            value,
            value1,
            composer,
            changed
        )
    }
}
