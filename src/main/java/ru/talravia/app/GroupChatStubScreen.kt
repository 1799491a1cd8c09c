/*
 * Shows one group chat or channel and keeps it current. A cached snapshot from AppUiCacheStore
 * fills the screen at once. One effect loads the chat's info, users and mute state, and another
 * polls the newest messages every GROUP_CHAT_POLL_MS; each writes the snapshot back. Screen state
 * lives in remembered MutableState holders passed by reference to helpers and child composables,
 * which update them directly. Result launchers cover media, documents, camera photo and video, and
 * permissions; a granted permission bumps a counter whose keyed effect repeats the blocked action.
 */
package ru.talravia.app

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.ArrowBackIosNew
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/** How often an open group or channel asks for new messages. */
private const val GROUP_CHAT_POLL_MS = 3_000L

/**
 * A group chat or channel seen by [userId]: its info header (name, avatar, kind), its participants,
 * the thread (newest at the bottom) with the senders' handles and, in a channel, each post's views,
 * and the input bar that sends a text. Every channel post seen is marked viewed once. In a channel
 * where only the admin posts, the others get no input bar. The attachment sheet sends media, a
 * camera photo, the location or a document; a tapped message can be replied to, forwarded or
 * deleted; typing is signalled; the title opens the settings (leave, mute, copy the
 * link; for the admin also the avatar, invites, members and the channel's description, type and
 * comments). A reader of a public channel who isn't in it yet can subscribe.
 */
@Composable
internal fun GroupChatStubScreen(
    userId: String,
    chatId: String,
    baseUrl: String,
    wsUrl: String,
    defaultMediaBaseUrl: String,
    isLight: Boolean,
    onBack: () -> Unit,
    onOpenUserProfileByUsername: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onOpenReel: (String) -> Unit,
    onOpenStoryViewer: (String) -> Unit,
    onOpenPostComments: (String) -> Unit,
    onOpenPinnedProfile: () -> Unit,
) {
    // Coroutines launched on this scope are cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The clients are rebuilt only when baseUrl changes; they use the active endpoints with the
    // API base URL replaced.
    val endpoints = remember(baseUrl) { BackendEndpoints.active.copy(apiBaseUrl = baseUrl) }
    val chatsApi = remember(endpoints) { BackendChatsApi(endpoints, false) }
    val userApi = remember(endpoints) { BackendUserApi(endpoints, false) }
    val storiesApi = remember(endpoints) { BackendStoriesApi(endpoints, false) }
    val listState = rememberLazyListState()
    val context = LocalContext.current
    // Read once when the screen enters composition. Its info, handles, messages and participants
    // seed the state below, so a thread seen before shows before any network reply.
    val cached = remember { AppUiCacheStore.readGroupChatThreadSnapshot(context, userId, chatId) }
    val info = remember { mutableStateOf(cached?.chatInfo) }
    val senderHandles = remember { mutableStateOf(cached?.senderHandles.orEmpty()) }
    val messages = remember { mutableStateOf(cached?.messages.orEmpty()) }
    // Ids of channel posts this screen has marked viewed. The set lives only in memory, so it
    // starts empty each time the screen opens.
    val viewedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Status text shown over an empty thread; the poll empties it on any successful fetch.
    val chatState = remember { mutableStateOf("Загрузка...") }
    val composeText = remember { mutableStateOf("") }
    val isSending = remember { mutableStateOf(false) }
    val actionAlertContent = remember { mutableStateOf<TalraviaActionAlertContent?>(null) }
    // The last typing state and heartbeat time sent, kept for groupChatTypingHeartbeat.
    val lastSentTypingState = remember { mutableStateOf<Boolean?>(null) }
    val lastSentTypingHeartbeatAtMs = remember { mutableStateOf(0L) }
    val actionMenuMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val editingMessageId = remember { mutableStateOf<String?>(null) }
    val editingReplyPayload = remember { mutableStateOf<ParsedReplyPayload?>(null) }
    val pendingReply = remember { mutableStateOf<ComposerReplyDraft?>(null) }
    val showForwardTargetDialog = remember { mutableStateOf(false) }
    val forwardSourceMessage = remember { mutableStateOf<PrivateChatMessage?>(null) }
    val forwardQuery = remember { mutableStateOf("") }
    val isForwardSending = remember { mutableStateOf(false) }
    val isForwardTargetsLoading = remember { mutableStateOf(false) }
    val forwardTargets = remember { mutableStateOf<List<ForwardTargetOption>>(emptyList()) }
    val isChannelMuteUpdating = remember { mutableStateOf(false) }
    val isCurrentChatMuted = remember { mutableStateOf(false) }
    val isGroupLeavingConversation = remember { mutableStateOf(false) }
    val isChannelSubscribeInFlight = remember { mutableStateOf(false) }
    val showAttachmentSheet = remember { mutableStateOf(false) }
    val isGroupSettingsVisible = remember { mutableStateOf(false) }
    val isVoiceRecording = remember { mutableStateOf(false) }
    val participantsById = remember { mutableStateOf(cached?.participantsById.orEmpty()) }
    // The photo and video launchers share this pending capture uri, and each consumes and clears
    // it when it returns.
    val pendingCameraPhotoCaptureUri = remember { mutableStateOf<Uri?>(null) }
    val pendingCameraPhotoAfterPermission = remember { mutableStateOf(false) }
    val pendingCameraVideoAfterPermission = remember { mutableStateOf(false) }
    val pendingLocationSendAfterPermission = remember { mutableStateOf(false) }
    // Returns the recipients and the chat name for a send, or null while no info is loaded; every
    // picker result is dropped in that case.
    val sendContext = { info.value?.let { it.usersIds to it.name } }
    val chatMediaPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val target = sendContext() ?: return@rememberLauncherForActivityResult
        // A cancelled pick returns null and sends nothing.
        if (uri == null) return@rememberLauncherForActivityResult
        // isSending is raised before the launch, so the input disables at once, and the same
        // holder is passed to the send action.
        isSending.value = true
        coroutineScope.launch(block = GroupChatMediaSendAction(context, uri, chatsApi, chatId, userId, target, messages, chatState, info, senderHandles, participantsById, listState, isSending))
    }
    val chatDocumentPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val target = sendContext() ?: return@rememberLauncherForActivityResult
        if (uri == null) return@rememberLauncherForActivityResult
        isSending.value = true
        coroutineScope.launch(block = GroupChatDocumentSendAction(chatsApi, chatId, userId, target, context, uri, messages, chatState, info, senderHandles, participantsById, listState, isSending))
    }
    val chatCameraPhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        val uri = pendingCameraPhotoCaptureUri.value ?: return@rememberLauncherForActivityResult
        val target = sendContext()
        // The uri is cleared before the taken check, so a cancelled shot also frees the slot for
        // the next capture.
        pendingCameraPhotoCaptureUri.value = null
        if (!taken || target == null) return@rememberLauncherForActivityResult
        isSending.value = true
        coroutineScope.launch {
            sendCameraPhotoToGroupChat(context, uri, chatsApi, chatId, userId, target, messages, chatState, info, senderHandles, participantsById, listState, isSending)
        }
    }
    val chatCameraVideoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { saved ->
        val uri = pendingCameraPhotoCaptureUri.value ?: return@rememberLauncherForActivityResult
        val target = sendContext()
        pendingCameraPhotoCaptureUri.value = null
        // A cancelled video, or a chat whose info isn't loaded, deletes the reserved file at once.
        if (!saved || target == null) return@rememberLauncherForActivityResult deleteUriSafely(context, uri)
        isSending.value = true
        coroutineScope.launch {
            groupChatVideoCaptureSend(chatsApi, chatId, userId, target, context, uri, messages, chatState, info, senderHandles, participantsById, listState, isSending)
            // The temporary video file is deleted after the send call returns, whatever its
            // outcome.
            deleteUriSafely(context, uri)
        }
    }
    // A granted permission retries the pending action through these counters, read by the effects below.
    val cameraRetry = remember { mutableStateOf(0) }
    // Each counter starts at 0 and only grows; its value matters only as a key for the effects
    // below.
    val videoRetry = remember { mutableStateOf(0) }
    val locationRetry = remember { mutableStateOf(0) }
    // A grant clears the matching pending flag and bumps its counter. A denial leaves both
    // unchanged, so nothing is retried.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && pendingCameraPhotoAfterPermission.value) {
            pendingCameraPhotoAfterPermission.value = false
            cameraRetry.value += 1
        }
        if (granted && pendingCameraVideoAfterPermission.value) {
            pendingCameraVideoAfterPermission.value = false
            videoRetry.value += 1
        }
    }
    val locationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.any { it } && pendingLocationSendAfterPermission.value) {
            pendingLocationSendAfterPermission.value = false
            locationRetry.value += 1
        }
    }
    // The sheet receives the launchers, flags and shared state it needs to start each kind of
    // attachment itself.
    val attachmentSheet = GroupChatAttachmentSheet(
        showAttachmentSheet, chatMediaPickerLauncher, isSending, isVoiceRecording, context, pendingCameraPhotoCaptureUri,
        chatCameraPhotoLauncher, pendingCameraPhotoAfterPermission, pendingCameraVideoAfterPermission, cameraPermissionLauncher,
        info, userId, coroutineScope, chatsApi, chatId, messages, chatState, senderHandles, participantsById, listState,
        pendingLocationSendAfterPermission, locationPermissionLauncher, chatDocumentPickerLauncher, chatCameraVideoLauncher,
    )
    // On the first composition the counter is 0 and the effect does nothing. A grant moves it from
    // 0 to 1, which restarts the effect and opens the video camera again.
    LaunchedEffect(videoRetry.value) {
        if (videoRetry.value > 0) {
            openCameraVideo(context, isSending, isVoiceRecording, pendingCameraPhotoCaptureUri, chatCameraVideoLauncher, pendingCameraPhotoAfterPermission, pendingCameraVideoAfterPermission, cameraPermissionLauncher)
        }
    }
    LaunchedEffect(cameraRetry.value) {
        if (cameraRetry.value > 0) {
            // Same for a photo whose camera permission has just been granted.
            openCameraPhoto(context, isSending, isVoiceRecording, pendingCameraPhotoCaptureUri, chatCameraPhotoLauncher, pendingCameraPhotoAfterPermission, pendingCameraVideoAfterPermission, cameraPermissionLauncher)
        }
    }
    LaunchedEffect(locationRetry.value) {
        if (locationRetry.value > 0) {
            // Retries the location send with the same arguments the attachment sheet uses.
            sendCurrentLocationFromAttachment(
                context, coroutineScope, info, userId, chatsApi, chatId, messages, chatState, senderHandles, participantsById, listState,
                isSending, isVoiceRecording, pendingLocationSendAfterPermission, locationPermissionLauncher,
            )
        }
    }
    // Writes the current info, messages, handles and participants as one snapshot; it runs after
    // the info load and after every successful poll.
    fun persistThread() = AppUiCacheStore.persistGroupChatThreadSnapshot(
        context, userId, chatId, info.value, messages.value, senderHandles.value, participantsById.value,
    )

    // Keyed on chat and user, so opening another chat loads its info from scratch.
    LaunchedEffect(chatId, userId) {
        // On failure only chatState changes. The info stays at its cached value, so the title
        // still won't open the settings.
        chatsApi.getGroupChatBasic(chatId, userId)
            .onSuccess { basic ->
                userApi.getUsersByIds(basic.usersIds, userId).onSuccess { users ->
                    senderHandles.value = users.associate { it.id to it.username }
                    participantsById.value = users.associateBy { it.id }
                }
                // The mute state is read before the info shows: the settings (and their mute row) open only once it is in.
                isCurrentChatMuted.value = chatsApi.getGroupChats(userId).getOrNull()?.firstOrNull { it.chatId == chatId }?.muted == true
                // The info is set last, and persistThread then saves it together with the handles
                // just loaded.
                info.value = basic
                persistThread()
            }
            .onFailure { chatState.value = "Чат недоступен" }
    }
    // The newest page, then a poll for newer messages (marked read as they come); channel posts are marked viewed once each.
    LaunchedEffect(chatId, userId) {
        // first marks the initial fetch: it scrolls without animation, and only its failure sets
        // the empty-thread text.
        var first = true
        while (true) {
            chatsApi.getGroupMessages(chatId, userId).onSuccess { latest ->
                val changed = latest != messages.value
                if (changed) messages.value = latest
                // Any success clears the status, even with an empty list.
                chatState.value = ""
                if (changed && latest.isNotEmpty()) {
                    // A read mark is sent only when the list changed and isn't empty; its result
                    // is ignored.
                    chatsApi.markChatRead(chatId, userId)
                    scrollPrivateChatToBottom(listState, messages, animated = !first)
                }
                persistThread()
                // The type comes from info, which can still be null or the cached value on the
                // first poll; then no views are marked that round.
                if (info.value?.chatType == "channel") {
                    // Own posts are skipped, and an id joins viewedIds only after the server
                    // accepts it, so a failed mark is retried on the next poll. For example, with
                    // posts a and b by others and b already in the set, only a is sent.
                    latest.filter { it.senderId != userId && it.id !in viewedIds.value }.forEach { message ->
                        chatsApi.markGroupChannelMessageViewed(chatId, message.id, userId)
                            .onSuccess { viewedIds.value = viewedIds.value + message.id }
                    }
                }
            }.onFailure {
                // Later failures leave the messages and the status as they are.
                if (first) chatState.value = "Сообщений пока нет"
            }
            first = false
            // The loop runs until the effect is cancelled, that is, when the screen leaves or
            // chatId or userId changes.
            delay(GROUP_CHAT_POLL_MS)
        }
    }
    // The system back action does the same as the back arrow.
    BackHandler(onBack = onBack)

    val basic = info.value
    val isChannel = basic?.chatType == "channel"
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.Outlined.ArrowBackIosNew, contentDescription = "Back") }
            Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(20.dp)).background(Color(0xFFF2F2F7))) {
                // Without an image URL the 40 dp circle stays plain grey.
                if (!basic?.imageUrl.isNullOrBlank()) {
                    AsyncImage(model = basic?.imageUrl, contentDescription = null, modifier = Modifier.size(40.dp))
                }
            }
            Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                Text(
                    basic?.name.orEmpty(),
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 17.sp,
                    // The chat's settings open from its title, once the loaded info (not the cached one) is in.
                    modifier = Modifier.clickable(enabled = basic != null && basic !== cached?.chatInfo) { isGroupSettingsVisible.value = !isGroupSettingsVisible.value },
                )
                // The subtitle shows the kind and usersIds.size, so 12 ids give a count of 12; it
                // appears only once some info is present.
                if (basic != null) {
                    Text(
                        (if (isChannel) "Канал · " else "Группа · ") + "${basic.usersIds.size} участников",
                        color = Color(0xFF8E8E93),
                        fontSize = 13.sp,
                    )
                }
            }
        }
        // The title click only toggles this flag; the panel itself draws nothing while info is
        // null.
        if (isGroupSettingsVisible.value) {
            // Leaving and muting run on this screen's scope. A mute tap is ignored while a mute
            // change is in flight, and the label follows isCurrentChatMuted.
            GroupChatSettingsPanel(userId, chatId, chatsApi, userApi, info, senderHandles, participantsById, messages, chatState, onOpenUserProfileByUsername, isGroupSettingsVisible,
                isLeavingConversation = isGroupLeavingConversation.value,
                onLeave = { coroutineScope.launch { leaveGroupConversation(userId, onBack, chatsApi, chatId, info, context, isGroupLeavingConversation) } },
                muteLabel = if (isCurrentChatMuted.value) "Включить звук" else "Без звука",
                onToggleMuted = {
                    if (!isChannelMuteUpdating.value) coroutineScope.launch { toggleGroupChatMute(chatsApi, chatId, userId, isChannelMuteUpdating, isCurrentChatMuted, context) }
                },
            )
        }
        // A blank description is not shown.
        basic?.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, modifier = Modifier.padding(horizontal = 16.dp), fontSize = 14.sp)
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Members without a loaded handle are left out, so this row can be shorter than the
            // member count.
            val participants = basic?.usersIds.orEmpty().mapNotNull { senderHandles.value[it] }
            items(participants.size) { index ->
                val handle = participants[index]
                Text(
                    "@$handle",
                    color = Color(0xFF1E88E5),
                    fontSize = 13.sp,
                    modifier = Modifier.clickable { onOpenUserProfileByUsername(handle) }.padding(vertical = 4.dp),
                )
            }
        }
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The status shows only over an empty thread; a blank status falls back to the
            // empty-thread text.
            if (messages.value.isEmpty()) {
                Text(chatState.value.ifBlank { "Сообщений пока нет" }, modifier = Modifier.align(Alignment.Center), color = Color(0xFF8E8E93))
            }
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize().padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Rows are keyed by message id so they keep their state when the poll replaces the
                // list; lazy list keys must be unique, so ids can't repeat within a list.
                items(messages.value.size, key = { messages.value[it].id }) { index ->
                    GroupChatItemContent(
                        messages.value, userId, isChannel, senderHandles, chatId, storiesApi, coroutineScope, messages, chatsApi, chatId, context,
                        actionMenuMessage, editingMessageId, editingReplyPayload, pendingReply, onOpenUserProfileByUsername, userApi, onOpenChat,
                        onOpenPostComments, onOpenStoryViewer, onOpenPinnedProfile, forwardSourceMessage, showForwardTargetDialog, forwardQuery,
                        isForwardTargetsLoading, forwardTargets, participantsById,
                    )(this, index)
                    // In channels each post's view count is drawn under it, right-aligned.
                    if (isChannel) Text("👁 ${messages.value[index].viewsCount}", fontSize = 11.sp, color = Color(0xFF8E8E93), modifier = Modifier.fillMaxWidth().padding(end = 8.dp), textAlign = TextAlign.End)
                }
            }
        }
        // The forward list: each target row forwards the chosen message, and all rows are disabled
        // while a forward is sending.
        if (showForwardTargetDialog.value) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(if (isForwardTargetsLoading.value) "Загрузка..." else "Переслать в", fontWeight = FontWeight.SemiBold)
                forwardTargets.value.forEach { target ->
                    Text(target.title, modifier = Modifier.fillMaxWidth().clickable(enabled = !isForwardSending.value) {
                        // A tap with no source message does nothing.
                        val source = forwardSourceMessage.value ?: return@clickable
                        isForwardSending.value = true
                        coroutineScope.launch {
                            sendForwardedGroupMessage(source, chatId, chatsApi, userId, target, info, senderHandles, context, showForwardTargetDialog, forwardSourceMessage, forwardQuery, isForwardSending)
                        }
                    }.padding(vertical = 8.dp))
                }
                // Cancel hides the list and drops the source message.
                TextButton(onClick = { showForwardTargetDialog.value = false; forwardSourceMessage.value = null }) { Text("Отмена") }
            }
        }
        // The action row for the tapped message; every button closes it first.
        actionMenuMessage.value?.let { message ->
            Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Reply is offered only outside channels.
                if (!isChannel) {
                    TextButton(onClick = {
                        actionMenuMessage.value = null
                        ReplyToMessageAction(message, editingMessageId, editingReplyPayload, senderHandles, pendingReply).invoke()
                    }) { Text("Ответить") }
                }
                // Forward shows the target list at once and loads the targets in the background,
                // while the list title shows the loading text.
                TextButton(onClick = {
                    actionMenuMessage.value = null
                    forwardSourceMessage.value = message
                    showForwardTargetDialog.value = true
                    coroutineScope.launch { GroupChatForwardTargetsLoader(chatsApi, userApi, userId, chatId, isForwardTargetsLoading, forwardTargets).invoke() }
                }) { Text("Переслать") }
                // Deleting for this user only is offered on any message.
                TextButton(onClick = {
                    actionMenuMessage.value = null
                    coroutineScope.launch { removeMessage(message, chatsApi, chatId, userId, info, messages, context) }
                }) { Text("Удалить у меня") }
                // Deleting for everyone is offered only on the user's own messages.
                if (message.senderId == userId) {
                    TextButton(onClick = {
                        actionMenuMessage.value = null
                        coroutineScope.launch { removeMessageFlagged(message, chatsApi, chatId, userId, info, messages, context) }
                    }) { Text("Удалить у всех") }
                }
                TextButton(onClick = { actionMenuMessage.value = null }) { Text("Отмена") }
            }
        }
        // Shows the pending reply's author and preview; the ✕ drops the reply and keeps the
        // composer text.
        pendingReply.value?.let { reply ->
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("↩ ${reply.author}: ${reply.previewText}", modifier = Modifier.weight(1f), fontSize = 13.sp, color = Color(0xFF8E8E93))
                TextButton(onClick = { pendingReply.value = null }) { Text("✕") }
            }
        }
        // Shown in a channel whose member list lacks this user; the subscribe goes through
        // subscribeToChannelAction with subscribeToChannel passed by reference.
        if (isChannel && userId !in basic.usersIds) {
            TextButton(enabled = !isChannelSubscribeInFlight.value, modifier = Modifier.fillMaxWidth(), onClick = {
                coroutineScope.launch {
                    subscribeToChannelAction(chatsApi, userId, info, context, isChannelSubscribeInFlight, chatId, userApi, senderHandles, participantsById, messages, chatState, ::subscribeToChannel)
                }
            }) { Text("Подписаться") }
        }
        // The input area stays hidden until info loads. In a chat where only the admin may post,
        // it is hidden from everyone but the admin.
        if (basic != null && !(basic.onlyAdminCanPost && basic.adminId != userId)) {
            if (showAttachmentSheet.value) attachmentSheet(this)
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The attachment toggle is disabled during any send.
                IconButton(enabled = !isSending.value, onClick = { showAttachmentSheet.value = !showAttachmentSheet.value }) {
                    Icon(Icons.Outlined.AttachFile, contentDescription = "Вложение")
                }
                // Every edit tells groupChatTypingHeartbeat whether the text is non-blank, along
                // with the last sent state and time.
                OutlinedTextField(
                    value = composeText.value,
                    onValueChange = {
                        composeText.value = it
                        groupChatTypingHeartbeat(coroutineScope, info, lastSentTypingState, lastSentTypingHeartbeatAtMs, chatsApi, chatId, userId, it.isNotBlank())
                    },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Сообщение") },
                )
                IconButton(
                    enabled = !isSending.value && composeText.value.isNotBlank(),
                    onClick = {
                        val text = composeText.value.trim()
                        isSending.value = true
                        coroutineScope.launch {
                            // The text is trimmed, so " hi " is sent as "hi". Recipients and name
                            // come from the basic that drew this button, and a pending reply goes
                            // along as its payload.
                            chatsApi.sendGroupTextMessage(chatId = chatId, senderId = userId, usersIds = basic.usersIds, chatName = basic.name, text = text, replyTo = pendingReply.value?.toReplyPayload())
                                .onSuccess {
                                    // On success the composer, the reply and the typing state are
                                    // cleared. The list is then fetched at once instead of waiting
                                    // for the next poll, and scrolled to the bottom.
                                    composeText.value = ""
                                    pendingReply.value = null
                                    groupChatTypingHeartbeat(coroutineScope, info, lastSentTypingState, lastSentTypingHeartbeatAtMs, chatsApi, chatId, userId, false)
                                    chatsApi.getGroupMessages(chatId, userId).onSuccess { messages.value = it }
                                    scrollPrivateChatToBottom(listState, messages, animated = true)
                                }
                                .onFailure { error ->
                                    actionAlertContent.value = TalraviaActionAlertContent(
                                        title = "Сообщение не отправлено",
                                        message = error.message.orEmpty(),
                                    )
                                }
                            // Reached after either branch, so the send button comes back after
                            // success and failure alike.
                            isSending.value = false
                        }
                    },
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Отправить")
                }
            }
        }
    }
    // A failed text send shows the error message in this dialog; both dismissing it and OK clear
    // it.
    actionAlertContent.value?.let { alert ->
        AlertDialog(
            onDismissRequest = { actionAlertContent.value = null },
            confirmButton = { TextButton(onClick = { actionAlertContent.value = null }) { Text("OK") } },
            title = { Text(alert.title) },
            text = { Text(alert.message) },
        )
    }
}
