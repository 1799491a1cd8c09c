/*
 * Accepts a Boolean permission result and forwards it last to
 * StubScreensKt.onChatPermissionResult. Ahead of it go the captured context, scope, chat states,
 * chats API, list state and two fixed texts. This handler does not branch: granted and denied
 * results take the same path into that function.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class ChatPermissionResultHandler(
    val context: Context,
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val textState: MutableState<String>,
    val firstText: String,
    val mediaState: MutableState<List<ChatMediaUi>>,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val secondFlagState: MutableState<Boolean>,
    val thirdFlagState: MutableState<Boolean>,
    val optionalTextState: MutableState<String?>,
    val fourthFlagState: MutableState<Boolean>,
    val listState: LazyListState,
) : Function1<Boolean, Unit> {
    /**
     * context comes first here, while the activity-result and media-picked handlers start with
     * scope. The order follows onChatPermissionResult's parameters, not a shared pattern.
     */
    override fun invoke(
        granted: Boolean,
    ) = StubScreensKt.onChatPermissionResult(
        context,
        scope,
        firstFlagState,
        textState,
        firstText,
        mediaState,
        chatsApi,
        secondText,
        secondFlagState,
        thirdFlagState,
        optionalTextState,
        fourthFlagState,
        listState,
        granted,
    )
}
