/*
 * Builds one row of the chat list and runs its swipe actions (archive, mute, delete) against the
 * backend. ChatsListItemContent holds the list state shared by every row and, for each index,
 * wires a swipe row whose handlers are built from that same state. The three suspend functions
 * below make the server call and then rewrite privateChats, groupChats and the related state. Each
 * of them adds the chat id to actionInFlightChatIds before its call and removes it afterwards, so
 * a second action on the same chat returns early and swiping stays off in the meantime.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.PublicUserSummary

/**
 * All MutableState fields are shared with the row handlers and preview, so a write from one row's
 * action is seen by every row on the next recomposition; divider, field and muted are only passed
 * through to ChatSwipeRowPreview.
 */
internal class ChatsListItemContent(
    private val items: List<ChatListDisplayRow>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val userId: String,
    private val chatsApi: BackendChatsApi,
    private val actionInFlightChatIds: MutableState<Set<String>>,
    private val isCallsMode: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val openedSwipeRowKey: MutableState<String?>,
    private val privateChats: MutableState<List<ChatListRowModel>>,
    private val groupChats: MutableState<List<ChatListRowModel>>,
    private val callsHistoryLoadedForSession: MutableState<Boolean>,
    private val peerUsers: MutableState<Map<String, PublicUserSummary>>,
    private val localPinnedOverrides: MutableState<Map<String, Boolean>>,
    private val callsHistoryRows: MutableState<List<ChatListDisplayRow>>,
    private val onOpenPrivateChat: (peerId: String, peerLabel: String) -> Unit,
    private val onOpenGroupChat: (groupId: String) -> Unit,
    private val previewChatRow: MutableState<ChatListDisplayRow?>,
    private val divider: Long,
    private val field: Long,
    private val muted: Long,
) {
  @Composable
  fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val row = item.row
        // True while a toggle or delete on this chat is waiting for the server; this also blocks
        // the pin toggle, because swiping stays disabled.
        val actionInFlight = row.chatId in actionInFlightChatIds.value
        // Each label shows the opposite of the row's current flag. The pin handler gets only the
        // row and localPinnedOverrides, with no API client.
        ChatSwipeRevealRow(
            rowKey = item.key,
            // Swiping is off while an action on this chat runs, in calls mode and during a search.
            swipeEnabled = !actionInFlight && !isCallsMode.value && query.value.trim().isEmpty(),
            archiveLabel = if (row.archived) "Из архива" else "В архив",
            pinLabel = if (row.pinned) "Открепить" else "Закрепить",
            muteLabel = if (row.muted) "Вкл. звук" else "Заглушить",
            onArchive = LaunchToggleArchive(coroutineScope, row, chatsApi, userId, actionInFlightChatIds, privateChats, groupChats, callsHistoryLoadedForSession, context, peerUsers),
            onTogglePin = TogglePinnedOverride(row, localPinnedOverrides),
            onToggleMute = ToggleMuteLauncher(coroutineScope, row, chatsApi, userId, actionInFlightChatIds, privateChats, groupChats, callsHistoryLoadedForSession, context, peerUsers),
            onDelete = DeleteChatLauncher(coroutineScope, row, chatsApi, userId, actionInFlightChatIds, privateChats, groupChats, callsHistoryRows, callsHistoryLoadedForSession, localPinnedOverrides, context, peerUsers),
            openedRowKey = openedSwipeRowKey.value,
            onOpenedRowKeyChange = { openedSwipeRowKey.value = it },
            content = {
                ChatSwipeRowPreview(
                    item = item,
                    context = context,
                    userId = userId,
                    coroutineScope = coroutineScope,
                    chatsApi = chatsApi,
                    onOpenPrivateChat = onOpenPrivateChat,
                    onOpenGroupChat = onOpenGroupChat,
                    openedSwipeRowKey = openedSwipeRowKey,
                    previewChatRow = previewChatRow,
                    privateChats = privateChats,
                    groupChats = groupChats,
                    peerUsers = peerUsers,
                    divider = divider,
                    field = field,
                    row = row,
                    muted = muted,
                    isCallsMode = isCallsMode,
                )
            },
        )
  }
}

/**
 * Archives or unarchives [row]'s chat for [userId], then takes the pinned, muted and archived flags
 * the server reports back into both lists. At most one action runs per chat at a time.
 */
internal suspend fun toggleArchive(
    api: BackendChatsApi,
    userId: String,
    actionInFlightChatIds: MutableState<Set<String>>,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    callsHistoryLoadedForSession: MutableState<Boolean>,
    context: Context,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
    row: ChatListRowModel,
) {
    // Guards against a second concurrent action on the same chat; a repeated swipe is ignored
    // rather than queued.
    if (row.chatId in actionInFlightChatIds.value) return
    // Assigning a new set, rather than changing the old one, is what makes the state change
    // observable.
    actionInFlightChatIds.value = actionInFlightChatIds.value + row.chatId
    val nextArchived = !row.archived
    runCatching {
        if (nextArchived) {
            api.archivePrivateChat(userId, row.chatId)
        } else {
            api.unarchivePrivateChat(userId, row.chatId)
        }
        // The flags are read back from the server instead of trusting nextArchived; a null
        // preference, or a null field in it, keeps that row's current value, so a null reply
        // leaves the row unchanged.
        val viewerPref = api.getViewerPrivateChatPreference(userId, row.chatId)
        val transform: (ChatListRowModel) -> ChatListRowModel = { current ->
            current.copy(
                pinned = viewerPref?.pinned ?: current.pinned,
                muted = viewerPref?.muted ?: current.muted,
                archived = viewerPref?.archived ?: current.archived,
            )
        }
        // The chat id may sit in either list, so both are mapped; rows with other ids pass through
        // untouched.
        privateChats.value = privateChats.value.map { if (it.chatId == row.chatId) transform(it) else it }
        groupChats.value = groupChats.value.map { if (it.chatId == row.chatId) transform(it) else it }
        // Marks the call history as not loaded for this session, so it is fetched again.
        callsHistoryLoadedForSession.value = false
    }.onFailure {
        Toast.makeText(context, "Не удалось изменить архив", Toast.LENGTH_SHORT).show()
    }
    // Runs after both success and failure, because runCatching turns exceptions into a result, so
    // the id is always released.
    actionInFlightChatIds.value = actionInFlightChatIds.value - row.chatId
}

/** Mutes or unmutes [row]'s chat for [userId] and flips the local rows once the server accepts it. */
internal suspend fun toggleMute(
    chatsApi: BackendChatsApi,
    userId: String,
    actionInFlightChatIds: MutableState<Set<String>>,
    privateChats: MutableState<List<ChatListRowModel>>,
    groupChats: MutableState<List<ChatListRowModel>>,
    callsHistoryLoadedForSession: MutableState<Boolean>,
    context: Context,
    peerUsers: MutableState<Map<String, PublicUserSummary>>,
    row: ChatListRowModel,
) {
    if (row.chatId in actionInFlightChatIds.value) return
    actionInFlightChatIds.value = actionInFlightChatIds.value + row.chatId
    // Derived from the row as it was at swipe time; for example, muted = true gives nextMuted =
    // false.
    val nextMuted = !row.muted
    runCatching {
        // The chat id is sent as houseId.
        chatsApi.setViewerNotificationMute(
            viewerUserId = userId,
            houseId = row.chatId,
            muted = nextMuted,
        )
        // Unlike the archive toggle, the local rows take nextMuted directly instead of reading the
        // server's state back.
        privateChats.value = privateChats.value.map { if (it.chatId == row.chatId) it.copy(muted = nextMuted) else it }
        groupChats.value = groupChats.value.map { if (it.chatId == row.chatId) it.copy(muted = nextMuted) else it }
    }.onFailure {
        Toast.makeText(context, "Не удалось изменить звук", Toast.LENGTH_SHORT).show()
    }
    actionInFlightChatIds.value = actionInFlightChatIds.value - row.chatId
}

/**
 * Deletes [row]'s chat for [userId] alone and, once the server confirms, drops it from every local
 * list (chats, call history, pin overrides).
 */
internal suspend fun deleteChat(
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
    row: ChatListRowModel,
) {
    if (row.chatId in actionInFlightChatIds.value) return
    actionInFlightChatIds.value = actionInFlightChatIds.value + row.chatId
    // A thrown exception is mapped to false, so a network error and a false reply from the server
    // both end up in the failure toast.
    val deleteStatus = runCatching { chatsApi.removeViewerChatArtifacts(viewerUserId = userId, chatId = row.chatId) }.getOrElse { false }
    if (!deleteStatus) {
        Toast.makeText(context, "Не удалось удалить чат", Toast.LENGTH_SHORT).show()
    } else {
        // Removal happens only after the server confirms; on failure every list is left as it was.
        privateChats.value = privateChats.value.filterNot { it.chatId == row.chatId }
        groupChats.value = groupChats.value.filterNot { it.chatId == row.chatId }
        // Call-history rows wrap a chat row, so they are matched by the inner row's chatId.
        callsHistoryRows.value = callsHistoryRows.value.filterNot { it.row.chatId == row.chatId }
        // Drops any local pin override for the deleted chat, so no stale entry remains in the map.
        localPinnedOverrides.value = localPinnedOverrides.value - row.chatId
        callsHistoryLoadedForSession.value = false
        Toast.makeText(context, "Чат удалён для вас", Toast.LENGTH_LONG).show()
    }
    // Releases the in-flight mark on both branches.
    actionInFlightChatIds.value = actionInFlightChatIds.value - row.chatId
}
