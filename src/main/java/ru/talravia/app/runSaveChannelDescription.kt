/*
 * Forwards every argument, unchanged and by name, to saveChannelDescription and adds no logic of
 * its own. The state holders it receives, such as the saving flag, dialog visibility, chat info
 * and messages, change only as saveChannelDescription changes them. Because it is a suspend
 * function, it must run inside a coroutine.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * Saves the new channel description.
 */
internal suspend fun runSaveChannelDescription(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isChannelDescriptionSaving: MutableState<Boolean>,
    isChannelDescriptionDialogVisible: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    nextDescription: String
) {
    // Named arguments keep the many same-typed parameters matched. Passed by position, the two
    // Boolean states or the two String IDs could be swapped with no compile error.
    saveChannelDescription(
        currentUserId = currentUserId,
        chatsApi = chatsApi,
        chatId = chatId,
        chatInfo = chatInfo,
        context = context,
        isChannelDescriptionSaving = isChannelDescriptionSaving,
        isChannelDescriptionDialogVisible = isChannelDescriptionDialogVisible,
        userApi = userApi,
        senderHandles = senderHandles,
        participantsById = participantsById,
        messages = messages,
        chatState = chatState,
        nextDescription = nextDescription
    )
}
