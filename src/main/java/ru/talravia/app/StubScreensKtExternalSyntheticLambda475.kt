/*
 * Supplies composable content backed by stubScreensLambda475. A PrivateChatMessage, a
 * BackendStoriesApi, a Map, five strings, two flags, seven single-argument callbacks, two actions
 * and three Int values are captured once, and each invoke passes them on with the Composer and
 * changed value.
 */
package ru.talravia.app

import androidx.compose.runtime.Composer
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.PrivateChatMessage

class StubScreensKtExternalSyntheticLambda475(
    private val text: String,
    private val message: PrivateChatMessage,
    private val flag: Boolean,
    private val text1: String,
    private val api: BackendStoriesApi,
    private val text2: String,
    private val text3: String,
    private val map: Map<*, *>,
    private val text4: String,
    private val flag1: Boolean,
    private val onText: (Any?) -> Any,
    private val action: () -> Any,
    private val action1: () -> Any,
    private val onText1: (Any?) -> Any,
    private val onText2: (Any?) -> Any,
    private val onText3: (Any?) -> Any,
    private val onText4: (Any?) -> Any,
    private val onText5: (Any?) -> Any,
    private val onText6: (Any?) -> Any,
    private val value: Int,
    private val value1: Int,
    private val value2: Int,
) : (Composer, Int) -> Any {
    /**
     * The twenty-two captured values keep constructor order, with composer and changed as the last
     * two of twenty-four arguments. Unlike changed, value, value1 and value2 never change between
     * calls.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        return stubScreensLambda475(
            text,
            message,
            flag,
            text1,
            api,
            text2,
            text3,
            map,
            text4,
            flag1,
            onText,
            action,
            action1,
            onText1,
            onText2,
            onText3,
            onText4,
            onText5,
            onText6,
            value,
            value1,
            value2,
            composer,
            changed
        )
    }
}
