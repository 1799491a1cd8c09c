/*
 * Adapts a group avatar pick to the avatar update routine. It receives the picked uri first and
 * passes it through unchanged to updateGroupAvatarFromUri, together with the chat, the API clients
 * and the Compose state holders.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * This is a suspend function, so it must be called from a coroutine. Every state change happens
 * inside the delegated call, since this function does nothing else.
 */
internal suspend fun groupAvatarPickerUpdate(
    uri: Uri,
    currentUserId: String,
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: androidx.compose.runtime.MutableState<GroupChatBasic?>,
    isGroupAvatarUpdating: androidx.compose.runtime.MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: androidx.compose.runtime.MutableState<Map<String, String>>,
    participantsById: androidx.compose.runtime.MutableState<Map<String, PublicUserSummary>>,
    messages: androidx.compose.runtime.MutableState<List<PrivateChatMessage>>,
    chatState: androidx.compose.runtime.MutableState<String>,
) {
    // Named arguments keep the reordering correct: uri is the first parameter here but the last
    // argument there.
    updateGroupAvatarFromUri(
        currentUserId = currentUserId,
        context = context,
        chatsApi = chatsApi,
        chatId = chatId,
        chatInfo = chatInfo,
        isGroupAvatarUpdating = isGroupAvatarUpdating,
        userApi = userApi,
        senderHandles = senderHandles,
        participantsById = participantsById,
        messages = messages,
        chatState = chatState,
        uri = uri,
    )
}
