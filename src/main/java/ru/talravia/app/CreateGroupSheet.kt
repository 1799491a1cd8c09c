/*
 * Builds the new-conversation flow of the chats tab: the member-picker rows, a toggle that edits
 * the chosen-member set, two creation routines and the step-by-step panel that drives one of them.
 * [CreateGroupPanel] keeps every draft in remembered `MutableState`s and passes them to
 * [ChatsStubScreen_createConversation], which reads the drafts, calls the chats API, then clears
 * them and closes the sheets. The link check in [checkCreateConversationLink] is shared: the panel
 * runs it after a pause in typing, and the create routine reuses that answer or runs the check
 * again. Each creation routine sets a submitting flag before its first network call and clears it
 * in `finally`, so a second tap while one is running does nothing.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.PublicUserSummary
import java.util.UUID

/** A user row of the member picker: the handle, the name and a mark when [selected]. */
@Composable
internal fun CreateConversationSelectableUserRowIOS(
    user: PublicUserSummary,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is the tap target, so a tap anywhere on it toggles the user.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes the free width, which keeps the check mark at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text("@${user.username}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            // The display name line appears only when the name is present and not blank; otherwise
            // the row shows only the handle.
            user.name?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, color = Color(0xFF8E8E93)) }
        }
        // An empty text stands in for the mark when the user is not chosen.
        Text(if (selected) "✓" else "", fontSize = 18.sp, color = Color(0xFF1E88E5))
    }
}

/** A chosen member, shown without a way to toggle it. */
@Composable
internal fun CreateConversationSelectedUserRowIOS(user: PublicUserSummary) {
    // A plain text line with no click handler, so it cannot change the selection.
    Text("@${user.username}", fontSize = 14.sp, color = Color(0xFF1E88E5), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
}

/** Adds [user] to the chosen members, or takes them out when already chosen. */
internal class ToggleUserSelection(
    private val user: PublicUserSummary,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    /**
     * The class is a `() -> Unit`, so an instance can be passed straight as an `onClick`.
     */
    override fun invoke() {
        // Each toggle builds a new set rather than mutating the old one, so the state gets a new
        // value. Example: with {a, b} chosen, toggling a gives {b}, and toggling c gives {a, b,
        // c}.
        selectedIds.value = if (user.id in selectedIds.value) selectedIds.value - user.id else selectedIds.value + user.id
    }
}

/**
 * Creates a group named by [createGroupTitle] with [deviceId] (the signed-in user) as its admin and
 * the users of [groupCreateSelectedIds] as members; a chosen avatar ([createGroupAvatarB64], base64)
 * becomes its image. On success both pickers close, the drafts are cleared and the new chat's id is
 * added to [activeChats]. A blank name or a second tap while creating does nothing.
 */
@Suppress("UNCHECKED_CAST")
internal fun onCreateGroupClick(
    scope: CoroutineScope,
    searchQuery: MutableState<*>,
    selectGroupMemberIds: MutableState<*>,
    allChatsForPick: MutableState<*>,
    chatsApi: BackendChatsApi,
    usersApiPath: String,
    deviceId: String,
    activeChats: MutableState<*>,
    showSelectGroupMembers: MutableState<*>,
    createGroupTitle: MutableState<*>,
    createGroupAvatarB64: MutableState<*>,
    usersApiPath2: String,
    context: Context,
    createGroupAvatarLauncher: MutableState<*>,
    isCreatingGroup: MutableState<*>,
    groupCreateSelectedIds: MutableState<*>,
    showSelectGroupMembers2: MutableState<*>,
    listState: LazyListState,
) {
    // A missing or non-String value becomes an empty title and is rejected below, as a blank name
    // is.
    val title = (createGroupTitle.value as? String).orEmpty().trim()
    // A create that is still running makes this tap return silently, with no toast.
    if (isCreatingGroup.value == true) return
    if (title.isEmpty()) {
        toast(context, "Введите название беседы")
        return
    }
    // The two selection sets are joined, and an id in both appears once: {u1, u2} + {u2, u3} gives
    // {u1, u2, u3}.
    val memberIds = (groupCreateSelectedIds.value as? Set<String>).orEmpty() + (selectGroupMemberIds.value as? Set<String>).orEmpty()
    (isCreatingGroup as MutableState<Boolean>).value = true
    // The busy flag is set before the launch, so a tap that comes before the coroutine starts is
    // already refused.
    scope.launch {
        try {
            // The chat id is made on the device: "grp_" followed by the 32 hex digits of a random
            // UUID with its dashes removed.
            val chatId = "grp_" + UUID.randomUUID().toString().replace("-", "")
            // `getOrNull` turns a failed call into null, so the check below treats a transport
            // failure the same as an answer with `ok` not true.
            val created = chatsApi.createGroupChat(chatId, deviceId, title, memberIds.toList(), "group").getOrNull()
            if (created?.ok != true) {
                // Returning from the launch still runs `finally`, which clears the busy flag; the
                // drafts are kept so the user can tap again.
                toast(context, "Не удалось создать беседу")
                return@launch
            }
            (createGroupAvatarB64.value as? String)?.takeIf { it.isNotBlank() }?.let { b64 ->
                val bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
                // The image is set only when the upload succeeds; when it fails, this step is
                // skipped and the group is kept without an image.
                chatsApi.uploadGroupChatImage(chatId, bytes, "image/jpeg").onSuccess { chatsApi.setGroupChatImage(chatId, deviceId, it) }
            }
            (showSelectGroupMembers as MutableState<Boolean>).value = false
            (showSelectGroupMembers2 as MutableState<Boolean>).value = false
            (createGroupTitle as MutableState<String>).value = ""
            (createGroupAvatarB64 as MutableState<String?>).value = null
            (groupCreateSelectedIds as MutableState<Set<String>>).value = emptySet()
            (selectGroupMemberIds as MutableState<Set<String>>).value = emptySet()
            (searchQuery as MutableState<String>).value = ""
            (activeChats as MutableState<List<String>>).value = (activeChats.value as List<String>) + chatId
            // Scrolling is a suspend call, so it runs here inside the coroutine after the new id
            // has been added to the list.
            listState.scrollToItem(0)
        } finally {
            (isCreatingGroup as MutableState<Boolean>).value = false
        }
    }
}

/**
 * Checks [link] with the server and keeps the answer: [checkedValue] is the link checked,
 * [checkedAvailable] whether it is free (null when the check failed) and [checkedErrorMessage] why not.
 */
internal suspend fun checkCreateConversationLink(
    chatsApi: BackendChatsApi,
    link: String,
    checkingValue: MutableState<String?>,
    checkedValue: MutableState<String?>,
    checkedAvailable: MutableState<Boolean?>,
    checkedErrorMessage: MutableState<String?>,
) {
    // While this value equals the link, the panel shows the "checking" status for it.
    checkingValue.value = link
    val result = chatsApi.checkChannelLinkAvailability(link)
    // The in-progress mark is cleared only if it still names this link; a newer check for other
    // text may have replaced it during the request, and that check keeps its mark.
    if (checkingValue.value == link) checkingValue.value = null
    checkedValue.value = link
    // The availability is null when the request failed, which lets callers tell "could not check"
    // apart from "taken".
    checkedAvailable.value = result.getOrNull()?.available
    // The three outcomes map to the three messages: free gives no message, taken or invalid gives
    // one text, and a failed check gives another.
    checkedErrorMessage.value = when (checkedAvailable.value) {
        true -> null
        false -> "Ссылка занята или недопустима"
        null -> "Не удалось проверить ссылку"
    }
}

/**
 * The create step of the new-conversation flow: a group, or a channel by [createConversationMode],
 * named [createConversationName] with [userId] as its admin and [selectedConversationUserIds] as its
 * members (a channel's subscribers). A public channel takes the link [createConversationUsername] once
 * the server says it is free. A picked [createConversationImageUri] becomes the chat's image. The new
 * chat goes first in [groupChats], the sheets close, the drafts are cleared and the chat opens. A blank
 * name, a missing or taken link or a second tap while creating creates nothing.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal suspend fun ChatsStubScreen_createConversation(
    chatsApi: BackendChatsApi,
    userId: String,
    coroutineScope: CoroutineScope,
    isCreateConversationSubmitting: MutableState<Boolean>,
    createConversationName: MutableState<String>,
    createConversationUsername: MutableState<String>,
    context: Context,
    createConversationMode: MutableState<StartConversationCreationMode>,
    selectedConversationUserIds: MutableState<Set<String>>,
    createConversationChannelVisibility: MutableState<ChannelVisibilityDraft>,
    createConversationLinkCheckedValue: MutableState<String?>,
    createConversationLinkCheckedAvailable: MutableState<Boolean?>,
    createConversationImageUri: MutableState<Uri?>,
    showCreateConversationSheet: MutableState<Boolean>,
    showStartConversationSheet: MutableState<Boolean>,
    createConversationStep: MutableState<CreateConversationStep>,
    createConversationSearch: MutableState<String>,
    createConversationUsers: MutableState<List<PublicUserSummary>>,
    createConversationLinkCheckingValue: MutableState<String?>,
    createConversationLinkCheckedErrorMessage: MutableState<String?>,
    onOpenGroupChat: (String) -> Unit,
    groupChats: MutableState<List<GroupChatPreview>>,
) {
    // A create already in progress makes this call return before any toast or state change.
    if (isCreateConversationSubmitting.value) return
    val isChannel = createConversationMode.value == StartConversationCreationMode.Channel
    val name = createConversationName.value.trim()
    if (name.isEmpty()) {
        toast(context, if (isChannel) "Введите название канала" else "Введите название беседы")
        return
    }
    // Only a public channel needs a link; for a group or a private channel `link` is null and
    // every link check below is skipped.
    val isPublic = isChannel && createConversationChannelVisibility.value == ChannelVisibilityDraft.Public
    // The link is normalised the same way as in the panel: " @MyChan " becomes "mychan", so it can
    // match the value the panel last checked.
    val link = if (isPublic) createConversationUsername.value.trim().removePrefix("@").lowercase() else null
    if (link != null && link.isEmpty()) {
        toast(context, "Введите ссылку канала")
        return
    }
    // The flag is set before the first suspend call. Every return inside `try`, including the
    // early ones, passes through `finally`, which clears it.
    isCreateConversationSubmitting.value = true
    try {
        // The answer from the panel's timed check is reused when it was for this exact link and
        // did not fail; otherwise the link is checked again here.
        if (link != null && (createConversationLinkCheckedValue.value != link || createConversationLinkCheckedAvailable.value == null)) {
            checkCreateConversationLink(
                chatsApi, link, createConversationLinkCheckingValue, createConversationLinkCheckedValue,
                createConversationLinkCheckedAvailable, createConversationLinkCheckedErrorMessage,
            )
        }
        // Only a check that says the link is free lets creation go on; a taken link and a failed
        // check both stop here with the stored message.
        if (link != null && createConversationLinkCheckedAvailable.value != true) {
            toast(context, createConversationLinkCheckedErrorMessage.value ?: "Ссылка занята или недопустима")
            return
        }
        val chatId = "grp_" + UUID.randomUUID().toString().replace("-", "")
        val chatType = if (isChannel) "channel" else "group"
        val memberIds = selectedConversationUserIds.value.toList()
        // For a group or a private channel the link argument is null.
        val created = chatsApi.createGroupChat(chatId, userId, name, memberIds, chatType, link).getOrNull()
        if (created?.ok != true) {
            // When the server rejects the link as taken, the result is stored as a failed check,
            // so the link step shows the error and the next attempt checks again.
            if (created?.errorCode == "channel_username_taken") {
                createConversationLinkCheckedAvailable.value = false
                createConversationLinkCheckedErrorMessage.value = "Ссылка занята или недопустима"
            }
            toast(context, if (isChannel) "Не удалось создать канал" else "Не удалось создать беседу")
            return
        }
        // The image is uploaded only after the chat exists, because the upload and the set call
        // both need its id. A failure shows a toast and leaves the avatar null, but the chat is
        // still created.
        val imageUrl = createConversationImageUri.value?.let { uri ->
            val bytes = readUriBytes(context, uri)?.takeIf { it.isNotEmpty() }
            // The content type from the URI is used only when it is an image type; anything else
            // is sent as "image/jpeg".
            val contentType = inferContentTypeFromUri(context, uri).takeIf { it.startsWith("image/") } ?: "image/jpeg"
            val url = bytes?.let { chatsApi.uploadGroupChatImage(chatId, it, contentType).getOrNull() }
            // The avatar counts as set only when the upload gave a URL and the set call returned
            // true; a failed set call counts as false.
            if (url == null || chatsApi.setGroupChatImage(chatId, userId, url).getOrDefault(false) != true) {
                toast(context, "Не удалось обновить аватар")
                null
            } else {
                url
            }
        }
        // A local preview of the new chat goes to the front of the list without a reload. A
        // channel is marked admin-only for posting, and its user list starts with the creator
        // followed by the chosen members.
        groupChats.value = listOf(
            GroupChatPreview(
                chatId = chatId, name = name, chatType = chatType, timestampMs = System.currentTimeMillis(), unreadCount = 0,
                archived = false, muted = false, pinned = false, onlyAdminCanPost = isChannel, channelUsername = link,
                commentsEnabled = true, avatarUrl = imageUrl, isBlocked = false, lastMessage = null, userIds = listOf(userId) + memberIds,
            ),
        ) + groupChats.value
        // The drafts are cleared only after a successful create, so a failed attempt keeps what
        // the user typed.
        createConversationName.value = ""
        createConversationUsername.value = ""
        selectedConversationUserIds.value = emptySet()
        createConversationChannelVisibility.value = ChannelVisibilityDraft.Private
        createConversationLinkCheckedValue.value = null
        createConversationLinkCheckedAvailable.value = null
        createConversationLinkCheckedErrorMessage.value = null
        createConversationImageUri.value = null
        createConversationSearch.value = ""
        createConversationUsers.value = emptyList()
        // The step goes back to member selection, which is where a group starts.
        createConversationStep.value = CreateConversationStep.SelectUsers
        showCreateConversationSheet.value = false
        showStartConversationSheet.value = false
        // The new chat opens after both sheets have been told to close.
        onOpenGroupChat(chatId)
    } finally {
        // This runs on every exit, so the create button is enabled again after a success, a
        // failure or an early return.
        isCreateConversationSubmitting.value = false
    }
}

/**
 * The new-conversation panel of the chats tab, by [createConversationMode]: a group goes from its
 * members to its name and avatar; a channel from its intro to its subscribers, its name and avatar,
 * its type and, when public, its link (checked as typed). The last step creates the chat with
 * [ChatsStubScreen_createConversation], which opens it.
 */
@Composable
internal fun CreateGroupPanel(
    currentUserId: String,
    showCreateGroup: MutableState<Boolean>,
    showStartConversationSheet: MutableState<Boolean>,
    createConversationMode: MutableState<StartConversationCreationMode>,
    onOpenGroupChat: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // `remember` keeps one API client per panel instance across recompositions.
    val chatsApi = remember { BackendChatsApi(BackendEndpoints.active, false) }
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val mode = createConversationMode.value
    // A channel walks through every value of [CreateConversationStep] in its declared order. A
    // group uses only member selection and the details step.
    val steps = if (mode == StartConversationCreationMode.Channel) {
        CreateConversationStep.entries
    } else {
        listOf(CreateConversationStep.SelectUsers, CreateConversationStep.FillInfo)
    }
    // The first step is remembered once, from the step list for the mode at first composition.
    val createConversationStep = remember { mutableStateOf(steps.first()) }
    val createConversationSearch = remember { mutableStateOf("") }
    val createConversationUsers = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    // This map collects every user from every search, so chosen users whose rows have left the
    // current results can still be shown.
    val knownUsers = remember { mutableStateOf<Map<String, PublicUserSummary>>(emptyMap()) }
    val selectedConversationUserIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val createConversationName = remember { mutableStateOf("") }
    val createConversationUsername = remember { mutableStateOf("") }
    val createConversationChannelVisibility = remember { mutableStateOf(ChannelVisibilityDraft.Private) }
    val createConversationLinkCheckingValue = remember { mutableStateOf<String?>(null) }
    val createConversationLinkCheckedValue = remember { mutableStateOf<String?>(null) }
    val createConversationLinkCheckedAvailable = remember { mutableStateOf<Boolean?>(null) }
    val createConversationLinkCheckedErrorMessage = remember { mutableStateOf<String?>(null) }
    val createConversationImageUri = remember { mutableStateOf<Uri?>(null) }
    val isCreateConversationSubmitting = remember { mutableStateOf(false) }
    val groupChats = remember { mutableStateOf<List<GroupChatPreview>>(emptyList()) }
    // A cancelled pick returns null, and the earlier choice is kept.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) createConversationImageUri.value = uri
    }
    // The link is normalised the same way as in the create routine, so the status below can
    // compare it with the last checked value.
    val link = createConversationUsername.value.trim().removePrefix("@").lowercase()

    // The effect restarts on each change to the search text, which cancels the previous search.
    // Blank text clears the results, and the current user is filtered out of them.
    LaunchedEffect(createConversationSearch.value) {
        val username = createConversationSearch.value.trim().removePrefix("@")
        createConversationUsers.value = if (username.isEmpty()) emptyList() else userApi.searchUsers(username).getOrNull()?.users.orEmpty().filter { it.id != currentUserId }
        knownUsers.value = knownUsers.value + createConversationUsers.value.associateBy { it.id }
    }
    // This acts as a debounce. Each change of step or link cancels the pending delay, so the check
    // runs only after 400 ms without a change. Typing "abc" quickly checks "abc" alone.
    LaunchedEffect(createConversationStep.value, link) {
        if (createConversationStep.value != CreateConversationStep.ChannelPublicLink || link.isEmpty()) return@LaunchedEffect
        delay(400)
        checkCreateConversationLink(
            chatsApi, link, createConversationLinkCheckingValue, createConversationLinkCheckedValue,
            createConversationLinkCheckedAvailable, createConversationLinkCheckedErrorMessage,
        )
    }

    val step = createConversationStep.value
    val stepIndex = steps.indexOf(step)
    // The last step is the final entry, or the type step when the channel is private, because the
    // link step is then skipped.
    val isLastStep = stepIndex == steps.lastIndex ||
        (step == CreateConversationStep.ChannelType && createConversationChannelVisibility.value == ChannelVisibilityDraft.Private)
    // The panel's scope runs the create routine, which ignores the call itself when a create is
    // already in progress.
    val create = {
        scope.launch {
            ChatsStubScreen_createConversation(
                chatsApi = chatsApi,
                userId = currentUserId,
                coroutineScope = scope,
                isCreateConversationSubmitting = isCreateConversationSubmitting,
                createConversationName = createConversationName,
                createConversationUsername = createConversationUsername,
                context = context,
                createConversationMode = createConversationMode,
                selectedConversationUserIds = selectedConversationUserIds,
                createConversationChannelVisibility = createConversationChannelVisibility,
                createConversationLinkCheckedValue = createConversationLinkCheckedValue,
                createConversationLinkCheckedAvailable = createConversationLinkCheckedAvailable,
                createConversationImageUri = createConversationImageUri,
                showCreateConversationSheet = showCreateGroup,
                showStartConversationSheet = showStartConversationSheet,
                createConversationStep = createConversationStep,
                createConversationSearch = createConversationSearch,
                createConversationUsers = createConversationUsers,
                createConversationLinkCheckingValue = createConversationLinkCheckingValue,
                createConversationLinkCheckedErrorMessage = createConversationLinkCheckedErrorMessage,
                onOpenGroupChat = onOpenGroupChat,
                groupChats = groupChats,
            )
        }
    }
    // Selected ids with no entry in the collected users are dropped, so only users seen in some
    // search are listed.
    val chosen = selectedConversationUserIds.value.mapNotNull { knownUsers.value[it] }
    val selectedItem = SelectedUserItem(chosen)
    val title = when (step) {
        CreateConversationStep.ChannelIntro -> "Каналы"
        CreateConversationStep.SelectUsers -> mode.selectTitle
        CreateConversationStep.FillInfo -> mode.detailsTitle
        CreateConversationStep.ChannelType -> "Тип канала"
        CreateConversationStep.ChannelPublicLink -> "Публичная ссылка"
    }
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // On the first step this button closes the panel; on any later step it goes back one
            // step.
            TextButton(onClick = { if (stepIndex == 0) showCreateGroup.value = false else createConversationStep.value = steps[stepIndex - 1] }) {
                Text(if (stepIndex == 0) "Отмена" else "Назад")
            }
            Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            // The action button is disabled while a create is running, which adds to the routine's
            // own guard against a second tap.
            TextButton(enabled = !isCreateConversationSubmitting.value, onClick = { if (isLastStep) create() else createConversationStep.value = steps[stepIndex + 1] }) {
                ChatHeaderActionLabel(if (isLastStep) mode.createButtonTitle else "Далее")(this)
            }
        }
        when (step) {
            CreateConversationStep.ChannelIntro -> Text(
                "Каналы — инструмент для публикации сообщений широкой аудитории: пишет администратор, подписчики читают.",
                modifier = Modifier.padding(16.dp),
            )
            CreateConversationStep.SelectUsers -> {
                OutlinedTextField(
                    value = createConversationSearch.value,
                    onValueChange = { createConversationSearch.value = it },
                    singleLine = true,
                    placeholder = { Text("username") },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
                LazyColumn(modifier = Modifier.weight(1f)) {
                    if (chosen.isNotEmpty()) {
                        item { Text(mode.membersTitle, modifier = Modifier.padding(horizontal = 16.dp), color = Color(0xFF8E8E93)) }
                        items(chosen.size) { index -> selectedItem(this, index) }
                    }
                    // Built from the list the item count reads: the lazy list may rerun this block before the sheet recomposes.
                    val users = createConversationUsers.value
                    // Rows are keyed by user id, so a row keeps its identity when the results
                    // change.
                    items(users.size, key = { users[it].id }) { index ->
                        SelectableUserItem(users, selectedConversationUserIds)(this, index)
                    }
                }
            }
            CreateConversationStep.FillInfo -> {
                // The picker is limited to image MIME types.
                TextButton(onClick = { imagePicker.launch("image/*") }, modifier = Modifier.padding(horizontal = 8.dp)) {
                    Text(if (createConversationImageUri.value == null) "Выбрать фото" else "Фото выбрано")
                }
                OutlinedTextField(
                    value = createConversationName.value,
                    onValueChange = { createConversationName.value = it },
                    singleLine = true,
                    placeholder = { Text(mode.namePlaceholder) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                )
                LazyColumn(modifier = Modifier.weight(1f)) {
                    if (chosen.isNotEmpty()) {
                        item { Text(mode.membersTitle, modifier = Modifier.padding(16.dp), color = Color(0xFF8E8E93)) }
                        items(chosen.size) { index -> selectedItem(this, index) }
                    }
                }
            }
            // Each visibility value gets its own row; tapping a row chooses that value, and the
            // check mark follows the current choice.
            CreateConversationStep.ChannelType -> ChannelVisibilityDraft.entries.forEach { visibility ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { createConversationChannelVisibility.value = visibility }.padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(if (visibility == ChannelVisibilityDraft.Public) "Публичный канал" else "Частный канал", modifier = Modifier.weight(1f), fontSize = 16.sp)
                    Text(if (createConversationChannelVisibility.value == visibility) "✓" else "", fontSize = 18.sp, color = Color(0xFF1E88E5))
                }
            }
            CreateConversationStep.ChannelPublicLink -> {
                OutlinedTextField(
                    value = createConversationUsername.value,
                    onValueChange = { createConversationUsername.value = it },
                    singleLine = true,
                    placeholder = { Text("Ссылка канала") },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                )
                // The link counts as free only when the stored answer is for the text now in the
                // field, so a result for earlier text is never shown as free.
                val isFree = createConversationLinkCheckedValue.value == link && createConversationLinkCheckedAvailable.value == true
                // The order of the branches matters. Empty text shows nothing, a running check for
                // this text shows progress, an answer for other text shows nothing, and only then
                // the free or error message.
                val status = when {
                    link.isEmpty() -> ""
                    createConversationLinkCheckingValue.value == link -> "Проверка ссылки…"
                    createConversationLinkCheckedValue.value != link -> ""
                    isFree -> "Ссылка свободна"
                    else -> createConversationLinkCheckedErrorMessage.value.orEmpty()
                }
                // Only a free link is shown in green; every other status, including the progress
                // text, is shown in red.
                Text(status, modifier = Modifier.padding(horizontal = 16.dp), fontSize = 13.sp, color = if (isFree) Color(0xFF34C759) else Color(0xFFFF3B30))
            }
        }
    }
}
