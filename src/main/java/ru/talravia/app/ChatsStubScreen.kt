/*
 * Assembles the chats tab from a local cache and two server lists, then derives the visible rows
 * again on every recomposition. The cached snapshot seeds the private and group lists, and an
 * effect keyed on the user fetches both lists and the peer profiles. It replaces each list that
 * loaded and writes the cache back only when both loaded. Visible rows come from the two lists
 * with local pin overrides applied, filtered by archive mode and the trimmed query and sorted
 * pinned first, then newest. In calls mode they come instead from a call history built per private
 * chat. Row rendering, the header, the empty state and the dialogs are handed to composables and
 * builders that share the same state holders.
 */
package ru.talravia.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.CallSignalState
import ru.talravia.core.network.ChatLastMessage
import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.PrivateChatPreview
import ru.talravia.core.network.PublicUserSummary

/**
 * The chats tab: private chats, groups and channels of [currentUserId] in one list (pinned first,
 * then newest), the archive behind its own row, a search over titles and last messages, swipe
 * actions on each row and the start-conversation sheet that finds a user by username.
 */
@Composable
internal fun ChatsStubScreen(
    currentUserId: String,
    onOpenChat: (chatId: String, peerUserId: String) -> Unit,
    onOpenGroupChat: (String) -> Unit,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Each client is created once for the screen's lifetime against the active endpoint.
    val chatsApi = remember { BackendChatsApi(BackendEndpoints.active, false) }
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val callsApi = remember { BackendCallsApi(BackendEndpoints.active, false) }
    val query = remember { mutableStateOf("") }
    val isArchiveMode = remember { mutableStateOf(false) }
    val isCallsMode = remember { mutableStateOf(false) }
    val callsModeTab = remember { mutableStateOf(CallsModeTab.All) }
    val startConversationQuery = remember { mutableStateOf("") }
    val startConversationState = remember { mutableStateOf("") }
    val startConversationUsers = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    val showStartConversationSheet = remember { mutableStateOf(false) }
    val showCreateGroup = remember { mutableStateOf(false) }
    val createConversationMode = remember { mutableStateOf(StartConversationCreationMode.Group) }
    val openedSwipeRowKey = remember { mutableStateOf<String?>(null) }
    // The permission state is read once, at first composition; after that only the permission
    // launcher's result updates it.
    val contactsPermissionGranted = remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
    }
    val contactsPermissionDialog = remember { mutableStateOf<TalraviaPermissionDialogContent?>(null) }
    // A denial queues the settings dialog below; a grant only updates the flag.
    val contactsPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        contactsPermissionGranted.value = it
        if (!it) contactsPermissionDialog.value = buildTalraviaPermissionDeniedDialog(TalraviaPermissionType.Contacts, "")
    }
    // Shown while dialog content is set. Dismissing clears it, and confirming clears it and opens
    // the app's system settings.
    contactsPermissionDialog.value?.let { content ->
        TalraviaPermissionSettingsDialog(content, { contactsPermissionDialog.value = null }) {
            contactsPermissionDialog.value = null
            openTalraviaAppSettings(context)
        }
    }
    val actionInFlightChatIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Keyed on the user, so a different account re-reads its own snapshot. The cache lets rows
    // appear before the network answers.
    val cached = remember(currentUserId) { AppUiCacheStore.readChatsListSnapshot(context, currentUserId) }
    // Each cached private chat looks up its peer in the cached profiles; a chat without one is
    // titled by its peer id until profiles load.
    val privateChats = remember { mutableStateOf(cached?.privateChats.orEmpty().map { privateChatRow(it, cached?.peerUsers?.get(it.peerUserId)) }) }
    val groupChats = remember { mutableStateOf(cached?.groupChats.orEmpty().map(::groupChatRow)) }
    val callsHistoryLoadedForSession = remember { mutableStateOf(false) }
    val peerUsers = remember { mutableStateOf(cached?.peerUsers.orEmpty()) }
    val localPinnedOverrides = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val callsHistoryRows = remember { mutableStateOf<List<ChatListDisplayRow>>(emptyList()) }
    val previewChatRow = remember { mutableStateOf<ChatListDisplayRow?>(null) }
    // Starts with the loading text, and the fetch effect replaces it with a failure or no-chats
    // text.
    val chatsState = remember { mutableStateOf("Загрузка чатов...") }
    val callsHistoryError = remember { mutableStateOf<String?>(null) }
    val isCallsHistoryLoading = remember { mutableStateOf(false) }
    val messageSearchError = remember { mutableStateOf<String?>(null) }
    // Colors are kept as ARGB longs and turned into Color values where they are used.
    val divider = 0xFFE5E5EA
    val field = 0xFFF2F2F7
    val muted = 0xFF8E8E93

    LaunchedEffect(currentUserId) {
        // The two fetches run one after the other. Each returns a Result, so a failure of one
        // still lets the other list update.
        val privateResult = chatsApi.getPrivateChats(currentUserId)
        val groupResult = chatsApi.getGroupChats(currentUserId)
        val previews = privateResult.getOrDefault(emptyList())
        // Blank and duplicate peer ids are dropped, so one request fetches every needed profile;
        // the request is skipped when no private chat has a peer.
        val peerIds = previews.map { it.peerUserId }.filter { it.isNotBlank() }.distinct()
        if (peerIds.isNotEmpty()) {
            // A failed profile request replaces the map with an empty one, and private titles then
            // fall back to peer ids.
            peerUsers.value = userApi.getUsersByIds(peerIds, currentUserId).getOrDefault(emptyList()).associateBy { it.id }
        }
        // On failure the private list keeps its cached rows instead of being emptied.
        if (privateResult.isSuccess) privateChats.value = previews.map { privateChatRow(it, peerUsers.value[it.peerUserId]) }
        // Resetting the flag makes the calls effect rebuild the history from the fresh private
        // list the next time calls mode is active.
        callsHistoryLoadedForSession.value = false
        if (groupResult.isSuccess) groupChats.value = groupResult.getOrDefault(emptyList()).map(::groupChatRow)
        // The failure text is chosen only when both requests failed. If one succeeded, the
        // no-chats text is set, since its list may simply be empty.
        chatsState.value = if (privateResult.isFailure && groupResult.isFailure) "Не удалось загрузить чаты" else "Чатов пока нет"
        // A failed list would be an empty fallback here, so the snapshot is written only when both
        // loaded, and a cache never stores one fresh list beside a wrongly empty one.
        if (privateResult.isSuccess && groupResult.isSuccess) {
            AppUiCacheStore.persistChatsListSnapshot(context, currentUserId, previews, groupResult.getOrThrow(), peerUsers.value)
        }
    }

    // Recent calls: the last call of each private chat as its call state keeps it (caller, voice or
    // video, answered or not, when), loaded in calls mode once the chats load and again after a row action on a chat.
    LaunchedEffect(isCallsMode.value, callsHistoryLoadedForSession.value) {
        // Runs only in calls mode and only once per loaded chat list, so switching modes back and
        // forth does not refetch.
        if (!isCallsMode.value || callsHistoryLoadedForSession.value) return@LaunchedEffect
        isCallsHistoryLoading.value = true
        // One call-state request per private chat, made in sequence. A chat whose request fails or
        // whose state has an empty requestId gets no entry. Entry keys start with "call:", apart
        // from the "private:" and "group:" chat keys, and entries carry no unread count.
        callsHistoryRows.value = privateChats.value.mapNotNull { row ->
            val call = callsApi.getCallState(row.chatId).getOrNull()?.takeIf { it.requestId.isNotEmpty() } ?: return@mapNotNull null
            val presentation = callHistoryPresentation(call, currentUserId)
            ChatListDisplayRow("call:${call.requestId}", row, presentation.subtitleText, call.updatedAtMs, 0, isCallHistoryEntry = true, callPresentation = presentation)
        }.sortedByDescending { it.timestampMs }
        isCallsHistoryLoading.value = false
        callsHistoryLoadedForSession.value = true
    }

    // A local override replaces a chat's pinned flag, so a pin toggle shows before the lists are
    // reloaded.
    val allRows = (privateChats.value + groupChats.value).map { row ->
        localPinnedOverrides.value[row.chatId]?.let { row.copy(pinned = it) } ?: row
    }
    // Counts every archived chat, whatever the search query holds.
    val archiveCount = allRows.count { it.archived }
    // An empty needle after trimming matches every row; otherwise the title or subtitle must
    // contain it, ignoring case.
    val needle = query.value.trim()
    // Calls mode shows the call history as built, ignoring the archive mode and the search query.
    val displayRows = if (isCallsMode.value) {
        callsHistoryRows.value
    } else {
        allRows
            .filter { it.archived == isArchiveMode.value }
            .filter { needle.isEmpty() || it.title.contains(needle, ignoreCase = true) || it.subtitle.contains(needle, ignoreCase = true) }
            .sortedWith(compareByDescending<ChatListRowModel> { it.pinned }.thenByDescending { it.timestampMs })
            .map { ChatListDisplayRow(key = it.key, row = it, subtitle = it.subtitle, timestampMs = it.timestampMs, unreadCount = it.unreadCount) }
    }
    // Rebuilt on every recomposition from the current rows and state; the list calls it once per
    // item index.
    val rowContent = ChatsListItemContent(
        items = displayRows,
        coroutineScope = coroutineScope,
        context = context,
        userId = currentUserId,
        chatsApi = chatsApi,
        actionInFlightChatIds = actionInFlightChatIds,
        isCallsMode = isCallsMode,
        query = query,
        openedSwipeRowKey = openedSwipeRowKey,
        privateChats = privateChats,
        groupChats = groupChats,
        callsHistoryLoadedForSession = callsHistoryLoadedForSession,
        peerUsers = peerUsers,
        localPinnedOverrides = localPinnedOverrides,
        callsHistoryRows = callsHistoryRows,
        onOpenPrivateChat = onOpenChat,
        onOpenGroupChat = onOpenGroupChat,
        previewChatRow = previewChatRow,
        divider = divider,
        field = field,
        muted = muted,
    )
    val emptyState = ChatsEmptyStateText(Color(muted), query, isArchiveMode, isCallsMode, callsHistoryError, isCallsHistoryLoading, chatsState, messageSearchError)
    // The group or channel creation panel replaces the whole screen. Returning after all the
    // remember calls keeps this screen's state for when the panel closes.
    if (showCreateGroup.value) {
        CreateGroupPanel(currentUserId, showCreateGroup, showStartConversationSheet, createConversationMode, onOpenGroupChat)
        return
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            ChatsStubScreenItem(
                surfaceColor = Color(field),
                query = query,
                isArchiveMode = isArchiveMode,
                isCallsMode = isCallsMode,
                callsModeTab = callsModeTab,
                startConversationQuery = startConversationQuery,
                startConversationState = startConversationState,
                startConversationUsers = startConversationUsers,
                showStartConversationSheet = showStartConversationSheet,
                openedSwipeRowKey = openedSwipeRowKey,
                contactsPermissionGranted = contactsPermissionGranted,
                contactsPermissionLauncher = contactsPermissionLauncher,
                mutedColor = Color(muted),
            )
        }
        // The contacts permission item appears only on the contacts tab of calls mode.
        if (isCallsMode.value && callsModeTab.value == CallsModeTab.Contacts) {
            item { ContactsPermissionItem(Color(divider), contactsPermissionLauncher, context, contactsPermissionGranted).invoke(this) }
        }
        if (isCallsMode.value) {
            item { ChatsStubScreenRecentCallsTitle(Color(muted)) }
        }
        // The archive entry appears only in the main chat list, with no search text and at least
        // one archived chat.
        if (!isArchiveMode.value && !isCallsMode.value && needle.isEmpty() && archiveCount > 0) {
            item { ChatsStubScreenArchiveRow(isCallsMode, isArchiveMode, Color(divider), archiveCount, Color(muted)) }
        }
        if (displayRows.isEmpty()) {
            item { emptyState(this) }
        }
        // Item keys come from the row keys, so state remembered inside an item stays with its chat
        // when the list reorders.
        items(displayRows.size, key = { displayRows[it].key }) { index -> rowContent.invoke(this, index) }
    }
    // A long-pressed row's preview; "Открыть" opens its chat.
    previewChatRow.value?.let { preview ->
        AlertDialog(
            onDismissRequest = { previewChatRow.value = null },
            confirmButton = {
                TextButton(onClick = SwipeOpenChatAction(preview, openedSwipeRowKey, previewChatRow, onOpenChat, coroutineScope, privateChats, groupChats, context, currentUserId, peerUsers, chatsApi, onOpenGroupChat)) { Text("Открыть") }
            },
            title = { Text(preview.row.title) },
            text = { Text(preview.subtitle) },
        )
    }
    // Shown while the flag is set; the sheet's buttons clear it themselves.
    if (showStartConversationSheet.value) {
        StartConversationDialog(
            currentUserId = currentUserId,
            userApi = userApi,
            startConversationQuery = startConversationQuery,
            startConversationState = startConversationState,
            startConversationUsers = startConversationUsers,
            showStartConversationSheet = showStartConversationSheet,
            onOpenChat = onOpenChat,
            showCreateGroup = showCreateGroup,
            createConversationMode = createConversationMode,
        )
    }
}

/** A private chat's row: titled by the peer's username (its id until the peer is known). */
private fun privateChatRow(chat: PrivateChatPreview, peer: PublicUserSummary?) = ChatListRowModel(
    key = "private:${chat.chatId}",
    chatId = chat.chatId,
    isPrivate = true,
    title = peer?.username ?: chat.peerUserId,
    isTitleVerified = peer?.isVerified == true,
    isTitleAdmin = peer?.isAdmin == true,
    subtitle = chatListSubtitle(chat.lastMessage),
    lastMessageType = chat.lastMessage?.type,
    timestampMs = chat.timestampMs,
    unreadCount = chat.unreadCount,
    archived = chat.archived,
    muted = chat.muted,
    pinned = chat.pinned,
    isChannel = false,
    avatarUrl = peer?.avatarUrl,
    privateChatId = chat.chatId,
    peerUserId = chat.peerUserId,
    groupChatId = null,
)

/** A group's or channel's row. */
private fun groupChatRow(chat: GroupChatPreview) = ChatListRowModel(
    key = "group:${chat.chatId}",
    chatId = chat.chatId,
    isPrivate = false,
    title = chat.name,
    isTitleVerified = false,
    isTitleAdmin = false,
    subtitle = chatListSubtitle(chat.lastMessage),
    lastMessageType = chat.lastMessage?.type,
    timestampMs = chat.timestampMs,
    unreadCount = chat.unreadCount,
    archived = chat.archived,
    muted = chat.muted,
    pinned = chat.pinned,
    isChannel = chat.chatType == "channel",
    avatarUrl = chat.avatarUrl,
    privateChatId = null,
    peerUserId = null,
    groupChatId = chat.chatId,
)

/** The row's second line: the last message's text, or a label for its kind when it has none. */
internal fun chatListSubtitle(lastMessage: ChatLastMessage?): String {
    // A chat with no last message gets an empty second line.
    if (lastMessage == null) return ""
    // Any non-blank text wins, so a photo with a caption shows the caption rather than the photo
    // label.
    if (lastMessage.text.isNotBlank()) return lastMessage.text
    // Both "audio" and "voice" get the voice message label, and an unknown type gives an empty
    // line.
    return when (lastMessage.type) {
        "image" -> "Фото"
        "video" -> "Видео"
        "videocircle" -> "Видеосообщение"
        "audio", "voice" -> "Голосовое сообщение"
        "document" -> "Документ"
        "location" -> "Геопозиция"
        else -> ""
    }
}

/** A recent call's flags and second line: an unanswered call to [currentUserId] counts as missed. */
internal fun callHistoryPresentation(call: CallSignalState, currentUserId: String): CallHistoryPresentation {
    // Only the "video" type counts as a video call; every other type is shown as a voice call.
    val isVideo = call.callType == "video"
    val isOutgoing = call.callerId == currentUserId
    // A call is missed only when someone else placed it and it was never accepted; an outgoing
    // call is never missed, even when it went unanswered.
    val isMissed = !isOutgoing && !call.wasAccepted
    val kind = when {
        isMissed -> "Пропущенный"
        isOutgoing -> "Исходящий"
        else -> "Входящий"
    }
    // The kind and the call word are joined, so a missed video call reads "Пропущенный
    // видеозвонок" and an accepted incoming voice call reads "Входящий звонок".
    return CallHistoryPresentation(isVideo, isOutgoing, isMissed, kind + if (isVideo) " видеозвонок" else " звонок")
}

/**
 * The start-conversation sheet: finds users by username and opens the private chat with the one
 * tapped (its id is the order-independent id of the two users); its buttons start a new channel or group.
 */
@Composable
private fun StartConversationDialog(
    currentUserId: String,
    userApi: BackendUserApi,
    startConversationQuery: MutableState<String>,
    startConversationState: MutableState<String>,
    startConversationUsers: MutableState<List<PublicUserSummary>>,
    showStartConversationSheet: MutableState<Boolean>,
    onOpenChat: (chatId: String, peerUserId: String) -> Unit,
    showCreateGroup: MutableState<Boolean>,
    createConversationMode: MutableState<StartConversationCreationMode>,
) {
    // The effect restarts on every edit, which cancels a search still in flight. The input is
    // trimmed and one leading @ is removed, so " @anna " searches for "anna".
    LaunchedEffect(startConversationQuery.value) {
        val username = startConversationQuery.value.trim().removePrefix("@")
        if (username.isEmpty()) {
            // Clearing the field empties the results but leaves the last status text in place.
            startConversationUsers.value = emptyList()
            return@LaunchedEffect
        }
        val result = userApi.searchUsers(username)
        // The user's own account is removed from the results, and a failed search gives an empty
        // list.
        startConversationUsers.value = result.getOrNull()?.users.orEmpty().filter { it.id != currentUserId }
        // The status text is shown only while the result list is empty, so the no-results text
        // stays hidden whenever users were found.
        startConversationState.value = if (result.isFailure) "Не удалось выполнить поиск" else "Ничего не найдено."
    }
    AlertDialog(
        onDismissRequest = { showStartConversationSheet.value = false },
        confirmButton = {
            TextButton(onClick = { showStartConversationSheet.value = false }) { Text("Закрыть") }
        },
        dismissButton = {
            Row {
                // Both buttons close the sheet, set the creation mode and raise the flag that
                // makes the screen show the creation panel instead of the list.
                listOf(StartConversationCreationMode.Channel to "Создать канал", StartConversationCreationMode.Group to "Создать беседу").forEach { (mode, label) ->
                    TextButton(onClick = { showStartConversationSheet.value = false; createConversationMode.value = mode; showCreateGroup.value = true }) { Text(label) }
                }
            }
        },
        title = { Text("Новый чат") },
        text = {
            Column {
                OutlinedTextField(
                    value = startConversationQuery.value,
                    onValueChange = { startConversationQuery.value = it },
                    singleLine = true,
                    placeholder = { Text("username") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The status text fills the space where results would be shown.
                if (startConversationUsers.value.isEmpty()) {
                    Text(startConversationState.value, modifier = Modifier.padding(top = 12.dp))
                }
                startConversationUsers.value.forEach { user ->
                    Text(
                        "@${user.username}",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The sheet closes before navigation. The two ids are trimmed,
                                // sorted as strings and joined with a hyphen, so "u2" and "u1"
                                // give "u1-u2" from either side.
                                showStartConversationSheet.value = false
                                // The order-independent id of the two users, as the push messages build it.
                                onOpenChat(listOf(currentUserId.trim(), user.id.trim()).sorted().joinToString("-"), user.id)
                            }
                            .padding(vertical = 12.dp),
                    )
                }
            }
        },
    )
}

/**
 * The chats-tab badge: how many chats (private and group) hold unread messages and are not muted.
 * Loaded again whenever [refreshKey] changes (the shown tab), so returning from a chat updates it.
 */
@Composable
internal fun rememberUnreadChatsCount(currentUserId: String, refreshKey: Any?): Int {
    // Stays 0 until the first load finishes.
    val count = remember { mutableStateOf(0) }
    val chatsApi = remember { BackendChatsApi(BackendEndpoints.active, false) }
    LaunchedEffect(currentUserId, refreshKey) {
        // A blank user id skips the load and leaves the last count in place.
        if (currentUserId.isBlank()) return@LaunchedEffect
        // Chats are counted, not messages: a chat with five unread messages adds one. A failed
        // request adds 0 for its kind.
        val privateUnread = chatsApi.getPrivateChats(currentUserId).getOrDefault(emptyList()).count { it.unreadCount > 0 && !it.muted }
        val groupUnread = chatsApi.getGroupChats(currentUserId).getOrDefault(emptyList()).count { it.unreadCount > 0 && !it.muted }
        count.value = privateUnread + groupUnread
    }
    // Returns the current value; the caller recomposes when a load updates it.
    return count.value
}
