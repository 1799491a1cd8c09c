/*
 * Sets whether comments are allowed in a chat through the backend and then refreshes the chat's
 * screen state. The updating flag is raised before the request and cleared in a finally block, so
 * it drops on success, on failure and on the early return. Only a confirmed update leads to the
 * reload and to the toast that reports the new setting.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

internal suspend fun toggleChannelComments(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    enabled: Boolean,
    isChannelCommentsUpdating: MutableState<Boolean>,
    chatInfo: MutableState<GroupChatBasic?>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    context: Context,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>
) {
    isChannelCommentsUpdating.value = true
    try {
        // A failed Result and a false reply both become false here, so a backend error reaches the
        // user only as the failure toast below and is not thrown.
        val updated = api.setChannelCommentsEnabled(
            chatId,
            currentUserId,
            enabled
        ).getOrDefault(false)
        if (!updated) {
            toast(context, "\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u043E\u0431\u043D\u043E\u0432\u0438\u0442\u044C \u043A\u043E\u043C\u043C\u0435\u043D\u0442\u0430\u0440\u0438\u0438")
            return
        }
        // Reloads chat info, sender handles, participants, messages and chat state so the screen
        // shows the setting the backend stored; an exception thrown here still passes through the
        // finally block.
        loadChatInfo(
            api = api,
            chatId = chatId,
            currentUserId = currentUserId,
            chatInfo = chatInfo,
            userApi = userApi,
            senderHandles = senderHandles,
            participantsById = participantsById,
            context = context,
            messages = messages,
            chatState = chatState
        )
        // The enabled argument picks the message, so it reports the requested state, which the
        // successful call above has just confirmed.
        toast(
            context,
            if (enabled) {
                "\u041A\u043E\u043C\u043C\u0435\u043D\u0442\u0430\u0440\u0438\u0438 \u0432\u043A\u043B\u044E\u0447\u0435\u043D\u044B"
            } else {
                "\u041A\u043E\u043C\u043C\u0435\u043D\u0442\u0430\u0440\u0438\u0438 \u0432\u044B\u043A\u043B\u044E\u0447\u0435\u043D\u044B"
            }
        )
    } finally {
        isChannelCommentsUpdating.value = false
    }
}
