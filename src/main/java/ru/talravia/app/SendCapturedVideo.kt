/*
 * Hands a just-captured video URI and this chat's state holders to sendVideoMessage, then scrolls
 * the private chat list to the bottom. The send and the scroll run in order inside one try, and
 * isSending is reset in its finally block.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PrivateChatMessage

/**
 * Video-only counterpart of sendPickedMedia. The URI is sent as [type] (a video unless told) without checking its type.
 * As there, the caller sets isSending and this function clears it.
 */
internal suspend fun sendCapturedVideo(
    videoUri: Uri,
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    peerUserId: String,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatState: MutableState<String>,
    currentUsername: MutableState<String>,
    messages: MutableState<List<PrivateChatMessage>>,
    canLoadOlder: MutableState<Boolean>,
    lastOlderAnchor: MutableState<String?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String?>,
    currentAvatarUrl: MutableState<String?>,
    listState: LazyListState,
    isSending: MutableState<Boolean>,
    type: String = "video",
) {
    // The try is here only so that the finally block runs. Any exception from the send or the
    // scroll still reaches the caller.
    try {
        // replaceVideoFitJob is always false here, and type is passed through unchanged. A caller
        // passing, say, "video_note" gets that exact string sent as the type.
        sendVideoMessage(
            context = context,
            chatsApi = chatsApi,
            chatId = chatId,
            currentUserId = currentUserId,
            peerUserId = peerUserId,
            userApi = userApi,
            actionAlertContent = actionAlertContent,
            chatState = chatState,
            currentUsername = currentUsername,
            messages = messages,
            canLoadOlder = canLoadOlder,
            lastOlderAnchor = lastOlderAnchor,
            peerHandle = peerHandle,
            peerAvatarUrl = peerAvatarUrl,
            currentAvatarUrl = currentAvatarUrl,
            sourceUri = videoUri,
            replaceVideoFitJob = false,
            type = type,
        )

        // This runs only if sendVideoMessage returns normally, since a thrown exception skips the
        // scroll. It reads messages after the send, so it scrolls to the end of the list as it
        // stands then.
        scrollPrivateChatToBottom(listState, messages, animated = true)
    } finally {
        // A finally block also runs on coroutine cancellation, so a cancelled send still clears
        // the flag.
        isSending.value = false
    }
}
