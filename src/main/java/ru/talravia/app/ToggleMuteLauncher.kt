/*
 * Wraps one mute toggle as a no-argument callback. The row, backend client, user id and state
 * holders are bound when the launcher is built, and each invocation launches toggleMuteChat with
 * them in the given scope.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

internal class ToggleMuteLauncher(
    private val scope: CoroutineScope,
    private val row: ChatListRowModel,
    private val chatsApi: BackendChatsApi,
    private val userId: String,
    private val actionInFlightChatIds: MutableState<Set<String>>,
    private val privateChats: MutableState<List<ChatListRowModel>>,
    private val groupChats: MutableState<List<ChatListRowModel>>,
    private val callsHistoryLoadedForSession: MutableState<Boolean>,
    private val context: Context,
    private val peerUsers: MutableState<Map<String, PublicUserSummary>>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns as soon as the coroutine is launched. Repeated invocations each start
        // their own coroutine, and the scope's job and handler govern cancellation and failures.
        scope.launch {
            toggleMuteChat(
                row = row,
                chatsApi = chatsApi,
                userId = userId,
                actionInFlightChatIds = actionInFlightChatIds,
                privateChats = privateChats,
                groupChats = groupChats,
                callsHistoryLoadedForSession = callsHistoryLoadedForSession,
                context = context,
                peerUsers = peerUsers,
            )
        }
    }
}
