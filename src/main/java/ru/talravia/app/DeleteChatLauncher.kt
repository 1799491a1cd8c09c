/*
 * Wraps one chat deletion as a no-argument callback. The row, backend client, user id and state
 * holders are bound when the launcher is built, and each invocation starts a coroutine in the
 * given scope that runs deleteChatAction with them.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * The row is fixed here, so a launcher always deletes the row it was built for. The MutableState
 * fields are shared references, so updates made during deletion reach the same UI state.
 */
internal class DeleteChatLauncher(
    private val scope: CoroutineScope,
    private val row: ChatListRowModel,
    private val chatsApi: BackendChatsApi,
    private val userId: String,
    private val actionInFlightChatIds: MutableState<Set<String>>,
    private val privateChats: MutableState<List<ChatListRowModel>>,
    private val groupChats: MutableState<List<ChatListRowModel>>,
    private val callsHistoryRows: MutableState<List<ChatListDisplayRow>>,
    private val callsHistoryLoadedForSession: MutableState<Boolean>,
    private val localPinnedOverrides: MutableState<Map<String, Boolean>>,
    private val context: Context,
    private val peerUsers: MutableState<Map<String, PublicUserSummary>>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so invoke does not wait for the deletion to finish.
        scope.launch {
            deleteChatAction(
                row = row,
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
            )
        }
    }
}
