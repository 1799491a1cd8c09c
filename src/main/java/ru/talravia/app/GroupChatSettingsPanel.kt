/*
 * Draws the settings panel for the current chat from its loaded GroupChatBasic. All of the panel's
 * own editor, selection and busy flags live in remembered state local to this composable. Buttons
 * launch coroutines on the composition's scope, and these call the suspend actions with the shared
 * info, handles, participants, messages and status holders. A successful save therefore reloads
 * the chat for both this panel and the screen around it. Every viewer gets the shared settings
 * card, and every channel adds the info and members cards and, once a mode is chosen, a member
 * list. Only the admin goes on to the avatar, the editors, the invite search and the group's
 * participant actions.
 */
package ru.talravia.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * The settings of a group or channel, opened from the chat's title: leave, mute and copy the link;
 * in a channel its info card (description, type, comments; report for readers) and members card.
 * The admin also gets the avatar, members to invite (a user search whose rows toggle the choice),
 * the channel's description and type editors with the public link, the channel's admins,
 * subscribers and blacklist, and the group's participants, each to remove or make admin.
 */
@Composable
internal fun GroupChatSettingsPanel(
    currentUserId: String,
    chatId: String,
    chatsApi: BackendChatsApi,
    userApi: BackendUserApi,
    chatInfo: MutableState<GroupChatBasic?>,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    onOpenProfile: (String) -> Unit,
    isGroupSettingsVisible: MutableState<Boolean>,
    isLeavingConversation: Boolean,
    onLeave: () -> Unit,
    muteLabel: String,
    onToggleMuted: () -> Unit,
) {
    // Nothing is drawn until the chat info is loaded.
    val basic = chatInfo.value ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Any chatType other than "channel" is treated as a group.
    val isChannel = basic.chatType == "channel"
    val isGroupAvatarUpdating = remember { mutableStateOf(false) }
    val isChannelDescriptionSaving = remember { mutableStateOf(false) }
    val isChannelDescriptionDialogVisible = remember { mutableStateOf(true) }
    // Keyed on the stored description: when a save reloads the info with a new description, the
    // draft resets to it. Typing alone never resets the draft.
    val descriptionDraft = remember(basic.description) { mutableStateOf(basic.description.orEmpty()) }
    val isChannelTypeSaving = remember { mutableStateOf(false) }
    val isChannelTypeDialogVisible = remember { mutableStateOf(true) }
    // Keyed on the stored channel username in the same way, so a saved link replaces the draft
    // after the reload.
    val linkDraft = remember(basic.channelUsername) { mutableStateOf(basic.channelUsername.orEmpty()) }
    val isChannelCommentsUpdating = remember { mutableStateOf(false) }
    // Ids chosen in the invite search; inviteSelectedGroupMembers reads this set and clears it on
    // success.
    val inviteMembersSelectedUserIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Shared by invites, removals and admin transfers so that only one member change runs at a
    // time.
    val isGroupMembersUpdateInFlight = remember { mutableStateOf(false) }
    val isInviteMembersSheetVisible = remember { mutableStateOf(true) }
    val inviteMembersQuery = remember { mutableStateOf("") }
    val inviteMembersResults = remember { mutableStateOf<List<PublicUserSummary>>(emptyList()) }
    val inviteMembersState = remember { mutableStateOf("") }
    val isInviteMembersLoading = remember { mutableStateOf(false) }
    val isInviteMembersSubmitting = remember { mutableStateOf(false) }
    // Null hides the member list; the members card sets it to administrators, subscribers or
    // blacklist.
    val channelManagementSheetMode = remember { mutableStateOf<ChannelManagementSheetMode?>(null) }
    val isChannelReportSubmitting = remember { mutableStateOf(false) }
    // Id of the participant whose remove / make-admin / cancel row is showing; null hides that
    // row.
    val pendingMemberAction = remember { mutableStateOf<String?>(null) }
    // A cancelled pick returns a null uri and is ignored; a chosen image is handed to
    // groupAvatarPickerUpdate on the panel's scope.
    val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            groupAvatarPickerUpdate(uri, currentUserId, context, chatsApi, chatId, chatInfo, isGroupAvatarUpdating, userApi, senderHandles, participantsById, messages, chatState)
        }
    }
    // Keyed on the query, so each keystroke cancels the running search and starts a new one, and
    // only the newest query writes its results.
    LaunchedEffect(inviteMembersQuery.value) {
        // Surrounding spaces and one leading "@" are removed, so " @anna " is searched as "anna".
        // A blank query only clears the results.
        val username = inviteMembersQuery.value.trim().removePrefix("@")
        if (username.isEmpty()) {
            inviteMembersResults.value = emptyList()
            return@LaunchedEffect
        }
        isInviteMembersLoading.value = true
        // A failed search gives an empty list. Users already in usersIds are dropped so existing
        // members can't be chosen again; the filter uses the basic captured when this effect
        // started.
        inviteMembersResults.value = userApi.searchUsers(username).getOrNull()?.users.orEmpty().filter { it.id !in basic.usersIds }
        isInviteMembersLoading.value = false
    }

    // Null when the channel has no non-blank username, otherwise the username with an "@" prefix,
    // so news becomes @news. It feeds the copy action, the info card's link text and its
    // public/private label.
    val link = basic.channelUsername?.takeIf { it.isNotBlank() }?.let { "@$it" }
    val settingsCard = ChannelChatSettingsScreenIOSItem(
        TalraviaAdaptiveColors.fieldBackground(), isLeavingConversation, onLeave, TalraviaAdaptiveColors.softDivider(), muteLabel, onToggleMuted, link,
    ) {
        // The copy action puts the "@" form of the link on the clipboard as plain text and
        // confirms with a toast.
        val clipboard = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("link", link))
        toast(context, "Ссылка скопирована")
    }
    // The shared card sits in its own lazy list, at most 200 dp tall.
    LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 200.dp)) { item { settingsCard(this) } }
    // Admin status is decided here by comparing ids; it decides whether the admin-only part below
    // is drawn.
    val isAdmin = basic.adminId == currentUserId
    // A trimmed copy used for the admin count and list; a missing or blank admin id becomes empty,
    // which gives a count of 0.
    val adminId = basic.adminId.orEmpty().trim()
    if (isChannel) {
        val card = TalraviaAdaptiveColors.fieldBackground()
        val divider = TalraviaAdaptiveColors.softDivider()
        // The info card gets the description, the link text, the public/private label and the
        // comments state. Its callbacks flip the description and type editors, launch
        // toggleChannelComments with the chosen value, and launch reportChannelFromChat.
        val infoCard = ChannelChatSettingsInfoItem(
            card, basic.description.orEmpty(), isChannelDescriptionSaving.value, isAdmin,
            { isChannelDescriptionDialogVisible.value = !isChannelDescriptionDialogVisible.value }, divider,
            link.orEmpty(), if (link != null) "Публичный" else "Частный", isChannelTypeSaving.value,
            { isChannelTypeDialogVisible.value = !isChannelTypeDialogVisible.value },
            if (basic.commentsEnabled) "Вкл." else "Выкл.", isChannelCommentsUpdating.value,
            { enabled ->
                scope.launch {
                    toggleChannelComments(chatsApi, chatId, currentUserId, enabled, isChannelCommentsUpdating, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
                }
            },
            basic.commentsEnabled,
            { scope.launch { reportChannelFromChat(chatsApi, chatId, currentUserId, isChannelReportSubmitting, context) } },
            isChannelReportSubmitting.value,
        )
        // No path of the server lists a channel's blacklist, so it shows empty.
        val membersCard = ChannelChatSettingsMembersItem(
            card, isAdmin, if (adminId.isEmpty()) 0 else 1, { channelManagementSheetMode.value = ChannelManagementSheetMode.Administrators }, divider,
            basic.usersIds.size, { channelManagementSheetMode.value = ChannelManagementSheetMode.Subscribers }, 0, { channelManagementSheetMode.value = ChannelManagementSheetMode.Blacklist },
        )
        // Both channel cards share one lazy list, at most 320 dp tall.
        LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp)) { item { infoCard(this); membersCard(this) } }
        channelManagementSheetMode.value?.let { mode ->
            val members = when (mode) {
                // Administrators lists only the admin id, or nothing when it is empty. Subscribers
                // lists every id in usersIds, and Blacklist is always empty.
                ChannelManagementSheetMode.Administrators -> listOf(adminId).filter { it.isNotEmpty() }
                ChannelManagementSheetMode.Subscribers -> basic.usersIds
                ChannelManagementSheetMode.Blacklist -> emptyList()
            }
            // One row builder serves every index. It receives the mode, the admin id and the
            // holders for the sheet, the settings visibility and profile opening.
            val memberRow = GroupChatStubItemContent(members, mode, adminId, participantsById, context, channelManagementSheetMode, isGroupSettingsVisible, onOpenProfile)
            LazyColumn(modifier = Modifier.heightIn(max = 240.dp)) {
                // Rows are addressed by their index into members.
                items(members.size) { index -> with(memberRow) { invoke(index) } }
            }
        }
    }
    // The rest is the admin's.
    if (!isAdmin) return
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        TextButton(enabled = !isGroupAvatarUpdating.value, onClick = { avatarPicker.launch("image/*") }) { Text("Изменить фото") }
        // The description editor appears only in channels, while its flag is on; the info card's
        // edit action flips that flag.
        if (isChannel && isChannelDescriptionDialogVisible.value) {
            OutlinedTextField(
                value = descriptionDraft.value,
                onValueChange = { descriptionDraft.value = it },
                placeholder = { Text("Описание") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Saves the draft as it stands at tap time; trimming happens inside the save.
            TextButton(enabled = !isChannelDescriptionSaving.value, onClick = {
                scope.launch {
                    runSaveChannelDescription(
                        currentUserId, chatsApi, chatId, chatInfo, context, isChannelDescriptionSaving, isChannelDescriptionDialogVisible,
                        userApi, senderHandles, participantsById, messages, chatState, descriptionDraft.value,
                    )
                }
            }) { ChannelDescriptionEditSaveLabel(isChannelDescriptionSaving.value).invoke(this) }
        }
        // The link editor follows the same pattern and is toggled from the info card's type row.
        if (isChannel && isChannelTypeDialogVisible.value) {
            OutlinedTextField(
                value = linkDraft.value,
                onValueChange = { linkDraft.value = it },
                singleLine = true,
                placeholder = { Text("Ссылка канала") },
                modifier = Modifier.fillMaxWidth(),
            )
            Row {
                // Each button saves the type at once with the current link draft. The public
                // button's draft is normalised and checked for availability, while the private
                // button's draft is ignored.
                listOf(true to "Публичный", false to "Частный").forEach { (isPublic, label) ->
                    TextButton(enabled = !isChannelTypeSaving.value, onClick = {
                        scope.launch {
                            runSaveChannelType(
                                currentUserId, chatsApi, chatId, chatInfo, context, isChannelTypeSaving, isChannelTypeDialogVisible,
                                userApi, senderHandles, participantsById, messages, chatState, isPublic, linkDraft.value,
                            )
                        }
                    }) { Text(label) }
                }
            }
        }
        // The invite section: a username search, its results as choosable rows, and the invite
        // button.
        if (isInviteMembersSheetVisible.value) {
            OutlinedTextField(
                value = inviteMembersQuery.value,
                onValueChange = { inviteMembersQuery.value = it },
                singleLine = true,
                placeholder = { Text("Пригласить по username") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Holds the last invite error and is emptied after a successful invite.
            if (inviteMembersState.value.isNotBlank()) Text(inviteMembersState.value, color = Color(0xFFFF3B30), fontSize = 13.sp)
            LazyColumn(modifier = Modifier.heightIn(max = 240.dp)) {
                // Each row gets the whole result list, the chosen-id set and its index, and
                // toggles that user's id in the set.
                items(inviteMembersResults.value.size) { index -> GroupChatMemberItem(inviteMembersResults.value, inviteMembersSelectedUserIds, index) }
            }
            // Enabled only with at least one user chosen and no invite being submitted.
            TextButton(enabled = inviteMembersSelectedUserIds.value.isNotEmpty() && !isInviteMembersSubmitting.value, onClick = {
                scope.launch {
                    submitInviteMembers(
                        currentUserId, chatsApi, chatId, chatInfo, context, inviteMembersSelectedUserIds, isGroupMembersUpdateInFlight, userApi,
                        senderHandles, participantsById, messages, chatState, isInviteMembersSheetVisible, inviteMembersQuery, inviteMembersResults,
                        inviteMembersState, isInviteMembersLoading, isInviteMembersSubmitting,
                    )
                }
            }) { Text("Пригласить") }
        }
        // Groups list their participants with per-member actions here; channels use the management
        // list above instead.
        if (!isChannel) {
            LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                item {
                    GroupChatSettingsParticipantsHeader(TalraviaAdaptiveColors.secondaryText())
                    // The list gets the ids, the resolved profiles, the current user and the admin
                    // id. It also gets a callback that shows the invite section and one that
                    // records the tapped member in pendingMemberAction, plus the in-flight flag.
                    GroupChatParticipantsItem(
                        TalraviaAdaptiveColors.fieldBackground(), { isInviteMembersSheetVisible.value = true }, basic.usersIds, TalraviaAdaptiveColors.softDivider(),
                        participantsById.value, currentUserId, basic.adminId, { pendingMemberAction.value = it }, isGroupMembersUpdateInFlight.value, TalraviaAdaptiveColors.fieldBackground(),
                    )
                }
            }
            // Every choice in this row clears pendingMemberAction first, so the row disappears at
            // once while the request runs.
            pendingMemberAction.value?.let { memberId ->
                Row {
                    TextButton(onClick = {
                        pendingMemberAction.value = null
                        scope.launch {
                            // The removal goes through removeGroupMemberAction, which receives
                            // removeGroupMember as a function reference along with its arguments.
                            removeGroupMemberAction(currentUserId, chatsApi, chatId, chatInfo, context, isGroupMembersUpdateInFlight, userApi, senderHandles, participantsById, messages, chatState, memberId, ::removeGroupMember)
                        }
                    }) { Text("Удалить из группы") }
                    TextButton(onClick = {
                        pendingMemberAction.value = null
                        scope.launch {
                            // The admin transfer is passed to transferGroupAdminAction the same
                            // way, with transferGroupAdmin as a function reference.
                            transferGroupAdminAction(currentUserId, chatsApi, chatId, chatInfo, context, isGroupMembersUpdateInFlight, userApi, senderHandles, participantsById, messages, chatState, memberId, ::transferGroupAdmin)
                        }
                    }) { Text("Сделать администратором") }
                    // Cancel only hides the row and sends nothing.
                    TextButton(onClick = { pendingMemberAction.value = null }) { Text("Отмена") }
                }
            }
        }
    }
}
