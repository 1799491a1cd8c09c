/*
 * Suspending entry point for toggling mute on one chat row. It forwards every argument unchanged
 * to toggleMute and suspends until that returns.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * Unlike deleteChatAction, it takes no call history rows or pinned overrides, so toggleMute cannot
 * be given those states from here.
 */
internal suspend fun toggleMuteChat(
    row: ChatListRowModel,
    chatsApi: BackendChatsApi,
    userId: String,
    actionInFlightChatIds: MutableState<Set<String>>,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    callsHistoryLoadedForSession: MutableState<Boolean>,
    context: Context,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
) {
    toggleMute(
        chatsApi = chatsApi,
        userId = userId,
        actionInFlightChatIds = actionInFlightChatIds,
        privateChats = privateChats,
        groupChats = groupChats,
        callsHistoryLoadedForSession = callsHistoryLoadedForSession,
        context = context,
        peerUsers = peerUsers,
        row = row,
    )
}
