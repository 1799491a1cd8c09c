/*
 * Turns an activity result into a call to StubScreensKt.onChatActivityResult. The call also gets
 * the chat states, chats API, context, list state and two fixed texts captured when the handler is
 * built. The MutableState and LazyListState objects are held by reference, so changes the called
 * function makes to them reach everything observing them.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class ChatActivityResultHandler(
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val context: Context,
    val firstText: String,
    val mediaState: MutableState<List<ChatMediaUi>>,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val optionalTextState: MutableState<String?>,
    val secondFlagState: MutableState<Boolean>,
    val thirdFlagState: MutableState<Boolean>,
    val fourthFlagState: MutableState<Boolean>,
    val listState: LazyListState,
) : Function1<ActivityResult, Unit> {
    /**
     * The ActivityResult goes last. The four Boolean flag states share one type, so only their
     * positions keep each bound to its role.
     */
    override fun invoke(
        result: ActivityResult,
    ) = StubScreensKt.onChatActivityResult(
        scope,
        firstFlagState,
        context,
        firstText,
        mediaState,
        chatsApi,
        secondText,
        optionalTextState,
        secondFlagState,
        thirdFlagState,
        fourthFlagState,
        listState,
        result,
    )
}
