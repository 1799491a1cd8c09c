/*
 * Group-chat entry point that forwards every argument unchanged, by name, to
 * leaveCurrentConversation, which does the actual leaving; this function adds no checks, state or
 * ordering of its own.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.GroupChatBasic

internal suspend fun leaveGroupConversation(
    currentUserId: String,
    onBack: () -> Unit,
    api: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isGroupLeavingConversation: MutableState<Boolean>
) {
    leaveCurrentConversation(
        currentUserId = currentUserId,
        onBack = onBack,
        api = api,
        chatId = chatId,
        chatInfo = chatInfo,
        context = context,
        isGroupLeavingConversation = isGroupLeavingConversation
    )
}
