/*
 * Reacts to a chosen ForwardTargetOption by passing it last to
 * StubScreensKt.onForwardTargetSelected. Ahead of it go the captured scope, context, chats API,
 * flag states, nullable text states and two fixed texts.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class ForwardTargetSelectedHandler(
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val context: Context,
    val firstTextState: MutableState<String?>,
    val firstText: String,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val secondFlagState: MutableState<Boolean>,
    val thirdFlagState: MutableState<Boolean>,
    val secondTextState: MutableState<String?>,
    val fourthFlagState: MutableState<Boolean>,
) : Function1<ForwardTargetOption, Unit> {
    /**
     * The option is the only input that changes per call. Each instance reuses the same state
     * holders, so consecutive selections act on shared state.
     */
    override fun invoke(
        option: ForwardTargetOption,
    ) = StubScreensKt.onForwardTargetSelected(
        scope,
        firstFlagState,
        context,
        firstTextState,
        firstText,
        chatsApi,
        secondText,
        secondFlagState,
        thirdFlagState,
        secondTextState,
        fourthFlagState,
        option,
    )
}
