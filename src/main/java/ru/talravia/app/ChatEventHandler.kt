/*
 * Packages everything onChatEvent needs, including the list scroll state, into an object that can
 * be passed where a one-argument function is expected. Each call casts its argument to a Map and
 * forwards it after every captured field in declaration order. State holders and listState are
 * shared with the caller, while usersApiPath, filePickerLauncher and cameraCaptureLauncher are
 * Strings fixed when the handler is built.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class ChatEventHandler(
    val scope: CoroutineScope,
    val activeChatId: MutableState<*>,
    val loadError: MutableState<*>,
    val context: Context,
    val chatsApi: BackendChatsApi,
    val usersApiPath: String,
    val filePickerLauncher: String,
    val cameraCaptureLauncher: String,
    val userApi: BackendUserApi,
    val isSendingMedia: MutableState<*>,
    val callError: MutableState<*>,
    val reactionError: MutableState<*>,
    val fullscreenImage: MutableState<*>,
    val storyToast: MutableState<*>,
    val emptyState: MutableState<*>,
    val recordAudioLauncher: MutableState<*>,
    val isRecordingAudio: MutableState<*>,
    val replyToMessage: MutableState<*>,
    val listState: LazyListState,
    val isListAtBottom: MutableState<*>
) : (Any?) -> Any? {
    /**
     * A null or non-Map event fails the cast before onChatEvent runs, and swapped MutableState
     * arguments would still compile.
     */
    override fun invoke(p: Any?): Any? = onChatEvent(
        scope,
        activeChatId,
        loadError,
        context,
        chatsApi,
        usersApiPath,
        filePickerLauncher,
        cameraCaptureLauncher,
        userApi,
        isSendingMedia,
        callError,
        reactionError,
        fullscreenImage,
        storyToast,
        emptyState,
        recordAudioLauncher,
        isRecordingAudio,
        replyToMessage,
        listState,
        isListAtBottom,
        p as Map<*, *>,
    )
}
