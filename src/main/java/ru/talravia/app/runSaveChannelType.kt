/*
 * Forwards every argument, unchanged and by name, to saveChannelType and adds no logic of its own.
 * Whatever happens to the saving flag, dialog visibility, chat info, participants and messages is
 * decided by saveChannelType. Being a suspend function, it can only be called from a coroutine.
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
 * Saves the channel type (public or not) together with its username.
 */
internal suspend fun runSaveChannelType(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isChannelTypeSaving: MutableState<Boolean>,
    isChannelTypeDialogVisible: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    isPublic: Boolean,
    username: String?
) {
    // The username is passed through as given, including null. The isPublic choice and the
    // username both reach saveChannelType in this single call.
    saveChannelType(
        currentUserId = currentUserId,
        chatsApi = chatsApi,
        chatId = chatId,
        chatInfo = chatInfo,
        context = context,
        isChannelTypeSaving = isChannelTypeSaving,
        isChannelTypeDialogVisible = isChannelTypeDialogVisible,
        userApi = userApi,
        senderHandles = senderHandles,
        participantsById = participantsById,
        messages = messages,
        chatState = chatState,
        isPublic = isPublic,
        username = username
    )
}
