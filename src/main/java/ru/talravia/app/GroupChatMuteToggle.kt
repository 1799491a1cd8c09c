/*
 * Group-chat wrapper that passes its arguments straight to toggleCurrentChatMute; both
 * MutableState flags are handed over as they are, so that call alone decides how they change.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi

internal suspend fun toggleGroupChatMute(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    isChannelMuteUpdating: MutableState<Boolean>,
    isCurrentChatMuted: MutableState<Boolean>,
    context: Context
) {
    toggleCurrentChatMute(
        api = api,
        chatId = chatId,
        currentUserId = currentUserId,
        isChannelMuteUpdating = isChannelMuteUpdating,
        isCurrentChatMuted = isCurrentChatMuted,
        context = context
    )
}
