/*
 * Receives the Uri of picked media and passes it last to StubScreensKt.onChatMediaPicked. Before
 * it go the captured chat states, context, chats API, text state, list state and two fixed texts.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

/**
 * firstText and secondText are fixed at construction. textState, mediaState and the flags are
 * shared holders, so the forwarded call works on their current values when the Uri arrives.
 */
class ChatMediaPickedHandler(
    val scope: CoroutineScope,
    val firstFlagState: MutableState<Boolean>,
    val firstText: String,
    val textState: MutableState<String>,
    val context: Context,
    val chatsApi: BackendChatsApi,
    val secondText: String,
    val mediaState: MutableState<List<ChatMediaUi>>,
    val optionalTextState: MutableState<String?>,
    val secondFlagState: MutableState<Boolean>,
    val thirdFlagState: MutableState<Boolean>,
    val listState: LazyListState,
) : Function1<Uri, Unit> {
    override fun invoke(
        uri: Uri,
    ) = StubScreensKt.onChatMediaPicked(
        scope,
        firstFlagState,
        firstText,
        textState,
        context,
        chatsApi,
        secondText,
        mediaState,
        optionalTextState,
        secondFlagState,
        thirdFlagState,
        listState,
        uri,
    )
}
