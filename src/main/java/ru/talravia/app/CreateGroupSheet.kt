package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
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
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendEndpoints
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import java.util.UUID

/** A user row of the member picker: the handle, the name and a mark when [selected]. */
@Composable
internal fun CreateConversationSelectableUserRowIOS(
    user: PublicUserSummary,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text("@${user.username}", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            user.name?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, color = Color(0xFF8E8E93)) }
        }
        Text(if (selected) "✓" else "", fontSize = 18.sp, color = Color(0xFF1E88E5))
    }
}

/** A chosen member, shown without a way to toggle it. */
@Composable
internal fun CreateConversationSelectedUserRowIOS(user: PublicUserSummary) {
    Text("@${user.username}", fontSize = 14.sp, color = Color(0xFF1E88E5), modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp))
}

/** Adds [user] to the chosen members, or takes them out when already chosen. */
internal class ToggleUserSelection(
    private val user: PublicUserSummary,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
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
    val title = (createGroupTitle.value as? String).orEmpty().trim()
    if (isCreatingGroup.value == true) return
    if (title.isEmpty()) {
        toast(context, "Введите название беседы")
        return
    }
    val memberIds = (groupCreateSelectedIds.value as? Set<String>).orEmpty() + (selectGroupMemberIds.value as? Set<String>).orEmpty()
    (isCreatingGroup as MutableState<Boolean>).value = true
    scope.launch {
        try {
            val chatId = "grp_" + UUID.randomUUID().toString().replace("-", "")
            val created = chatsApi.createGroupChat(chatId, deviceId, title, memberIds.toList(), "group").getOrNull()
            if (created?.ok != true) {
                toast(context, "Не удалось создать беседу")
                return@launch
            }
            (createGroupAvatarB64.value as? String)?.takeIf { it.isNotBlank() }?.let { b64 ->
                val bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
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
            listState.scrollToItem(0)
        } finally {
            (isCreatingGroup as MutableState<Boolean>).value = false
        }
    }
}

/**
 * The new-group panel of the chats tab: a name, a user search whose rows toggle members, the chosen
 * members, and the create button; the created group opens at once.
 */
@Composable
internal fun CreateGroupPanel(
    currentUserId: String,
    showCreateGroup: MutableState<Boolean>,
    onOpenGroupChat: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val chatsApi = remember { BackendChatsApi(BackendEndpoints.active, false) }
    val userApi = remember { BackendUserApi(BackendEndpoints.active, false) }
    val listState = rememberLazyListState()
    val searchQuery = remember { mutableStateOf("") }
    val foundUsers = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    val knownUsers = remember { mutableStateOf<Map<String, PublicUserSummary>>(emptyMap()) }
    val selectedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val pickedIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val title = remember { mutableStateOf("") }
    val avatarB64 = remember { mutableStateOf<String?>(null) }
    val avatarLauncher = remember { mutableStateOf<Any?>(null) }
    val isCreating = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(true) }
    val createdChats = remember { mutableStateOf<List<String>>(emptyList()) }
    val allChatsForPick = remember { mutableStateOf<List<Any>>(emptyList()) }

    LaunchedEffect(searchQuery.value) {
        val username = searchQuery.value.trim().removePrefix("@")
        foundUsers.value = if (username.isEmpty()) emptyList() else userApi.searchUsers(username).getOrNull()?.users.orEmpty().filter { it.id != currentUserId }
        knownUsers.value = knownUsers.value + foundUsers.value.associateBy { it.id }
    }
    LaunchedEffect(createdChats.value) {
        createdChats.value.lastOrNull()?.let { showCreateGroup.value = false; onOpenGroupChat(it) }
    }

    val chosen = selectedIds.value.mapNotNull { knownUsers.value[it] }
    val selectedItem = SelectedUserItem(chosen)
    val create = CreateGroupClick(
        scope, searchQuery, pickedIds, allChatsForPick, chatsApi, "", currentUserId, createdChats, showPicker, title,
        avatarB64, "", context, avatarLauncher, isCreating, selectedIds, showPicker, listState,
    )
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = { showCreateGroup.value = false }) { Text("Отмена") }
            Text(StartConversationCreationMode.Group.detailsTitle, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            TextButton(enabled = !isCreating.value, onClick = { create() }) { ChatHeaderActionLabel(StartConversationCreationMode.Group.createButtonTitle)(this) }
        }
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            singleLine = true,
            placeholder = { Text(StartConversationCreationMode.Group.namePlaceholder) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        )
        OutlinedTextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            singleLine = true,
            placeholder = { Text("username") },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        )
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            if (chosen.isNotEmpty()) {
                item { Text(StartConversationCreationMode.Group.membersTitle, modifier = Modifier.padding(horizontal = 16.dp), color = Color(0xFF8E8E93)) }
                items(chosen.size) { index -> selectedItem(this, index) }
            }
            // Built from the list the item count reads: the lazy list may rerun this block before the sheet recomposes.
            items(foundUsers.value.size, key = { foundUsers.value[it].id }) { index -> SelectableUserItem(foundUsers.value, selectedIds)(this, index) }
        }
    }
}
