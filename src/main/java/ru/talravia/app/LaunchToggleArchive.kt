/*
 * Click handler that runs toggleArchive for one chat row inside the given coroutine scope. It
 * forwards the chats API, the user id and the shared in-flight, chat-list, calls-loaded and
 * peer-user states, so the suspend function can update them.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

internal class LaunchToggleArchive(
    private val coroutineScope: CoroutineScope,
    private val row: ChatListRowModel,
    private val chatsApi: BackendChatsApi,
    private val userId: String,
    private val actionInFlightChatIds: MutableState<Set<String>>,
    private val privateChats: MutableState<List<ChatListRowModel>>,
    private val groupChats: MutableState<List<ChatListRowModel>>,
    private val callsHistoryLoadedForSession: MutableState<Boolean>,
    private val context: Context,
    private val peerUsers: MutableState<Map<String, PublicUserSummary>>
) : () -> Unit {
    /**
     * invoke returns as soon as the coroutine is launched, and every call starts a separate
     * coroutine. The outcome is handled inside toggleArchive. Cancelling coroutineScope also
     * cancels a pending toggle.
     */
    override fun invoke() {
                        coroutineScope.launch {
                            toggleArchive(
                                api = chatsApi,
                                userId = userId,
                                actionInFlightChatIds = actionInFlightChatIds,
                                privateChats = privateChats,
                                groupChats = groupChats,
                                callsHistoryLoadedForSession = callsHistoryLoadedForSession,
                                context = context,
                                peerUsers = peerUsers,
                                row = row
                            )
                        }
    }
}
