/*
 * Captures the same values, in the same order, as the primary chat action, but routes them to
 * StubScreensKt.runChatSecondaryAction. Swapping the two classes swaps which operation a control
 * starts.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class ChatSecondaryAction(
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val secondFlagState: MutableState<Boolean>,
    val chatsApi: BackendChatsApi,
    val firstText: String,
    val secondText: String,
    val textState: MutableState<String>,
    val thirdFlagState: MutableState<Boolean>,
    val context: Context,
) : Function0<Unit> {
    /**
     * firstText and secondText are both plain Strings, so their order alone tells
     * runChatSecondaryAction which is which.
     */
    override fun invoke() = StubScreensKt.runChatSecondaryAction(
        scope,
        firstFlagState,
        secondFlagState,
        chatsApi,
        firstText,
        secondText,
        textState,
        thirdFlagState,
        context,
    )
}
