/*
 * Binds the chat screen's scope, three flag states, chats API, text state, context and two fixed
 * texts into a no-argument callback that runs StubScreensKt.runChatPrimaryAction.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class ChatPrimaryAction(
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
     * Each call passes the same holder objects, so repeated taps act on the states' current
     * values, not on values taken at construction.
     */
    override fun invoke() = StubScreensKt.runChatPrimaryAction(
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
