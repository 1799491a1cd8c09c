/*
 * Binds one PrivateChatMessage with a fixed flag, the chat scope, flag states, text state, chats
 * API, context and two texts into a no-argument callback. The callback runs
 * StubScreensKt.runPrivateMessageAction.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * message and flag are fixed per instance, so a callback built for one message always acts on that
 * message. The states it passes are shared holders read at call time.
 */
class PrivateMessageAction(
    val flag: Boolean,
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val secondFlagState: MutableState<Boolean>,
    val message: PrivateChatMessage,
    val chatsApi: BackendChatsApi,
    val firstText: String,
    val secondText: String,
    val textState: MutableState<String>,
    val thirdFlagState: MutableState<Boolean>,
    val context: Context,
) : Function0<Unit> {
    override fun invoke() = StubScreensKt.runPrivateMessageAction(
        flag,
        scope,
        firstFlagState,
        secondFlagState,
        message,
        chatsApi,
        firstText,
        secondText,
        textState,
        thirdFlagState,
        context,
    )
}
