/*
 * Suspending entry point for deleting one chat list row. It passes the row, backend chats client,
 * user id and shared Compose state holders unchanged to deleteChat, and suspends until that
 * returns.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * Nothing is done here beyond forwarding, so results and failures are whatever deleteChat
 * produces.
 */
internal suspend fun deleteChatAction(
    row: ChatListRowModel,
    chatsApi: BackendChatsApi,
    userId: String,
    actionInFlightChatIds: MutableState<Set<String>>,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    callsHistoryRows: MutableState<List<ChatListDisplayRow>>,
    callsHistoryLoadedForSession: MutableState<Boolean>,
    localPinnedOverrides: MutableState<Map<String, Boolean>>,
    context: Context,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
) {
    // Arguments are passed by name, so row can be passed last without mixing up the other
    // arguments.
    deleteChat(
        chatsApi = chatsApi,
        userId = userId,
        actionInFlightChatIds = actionInFlightChatIds,
        privateChats = privateChats,
        groupChats = groupChats,
        callsHistoryRows = callsHistoryRows,
        callsHistoryLoadedForSession = callsHistoryLoadedForSession,
        localPinnedOverrides = localPinnedOverrides,
        context = context,
        peerUsers = peerUsers,
        row = row,
    )
}
