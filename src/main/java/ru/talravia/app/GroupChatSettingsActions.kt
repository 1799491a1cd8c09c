/*
 * Suspend actions behind the group and channel settings, plus one plain helper that opens a
 * participant's profile. Each action raises a busy flag held in Compose state and calls the chats
 * API. A refusal is reported with a toast or an inline message. On success the action calls
 * loadChatInfo, which rewrites the shared info, handles, participant map and messages that the
 * screen and the panel both read. Busy flags are reset in finally blocks, so they clear on early
 * returns and on coroutine cancellation. Invites, removals and admin transfers share one in-flight
 * flag and skip while it is set, so only one member change runs at a time.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.GroupChatMembersUpdateResult
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/** Reloads the group's info, its members' handles and profiles, and its newest messages. */
internal suspend fun loadChatInfo(
    api: BackendChatsApi,
    chatId: String,
    currentUserId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    context: Context,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
) {
    // When the info request fails, chatState is set and the function returns without touching the
    // stored info, handles, participants or messages, so the screen keeps what it had.
    val basic = api.getGroupChatBasic(chatId, currentUserId).getOrElse {
        chatState.value = "Чат недоступен"
        return
    }
    // The info is published before the users and messages requests, so a new name, avatar or
    // member count shows even if those later calls fail.
    chatInfo.value = basic
    // Both maps are rebuilt from the same user list and are replaced only on success, so a failed
    // lookup leaves the old maps. If two users share an id, associate and associateBy keep the
    // last one.
    userApi.getUsersByIds(basic.usersIds, currentUserId).onSuccess { users ->
        senderHandles.value = users.associate { it.id to it.username }
        participantsById.value = users.associateBy { it.id }
    }
    // A failed message fetch keeps the current list rather than clearing it.
    api.getGroupMessages(chatId, currentUserId).onSuccess { messages.value = it }
}

/** Saves the channel's description (trimmed) and closes its editor on success. */
internal suspend fun saveChannelDescription(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isChannelDescriptionSaving: MutableState<Boolean>,
    isChannelDescriptionDialogVisible: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    nextDescription: String,
) {
    // Raised before the request so the panel's save button stays disabled for the whole save and
    // reload.
    isChannelDescriptionSaving.value = true
    try {
        // Only a successful call whose result has ok == true counts. A failed Result becomes null
        // through getOrNull and is treated as not saved. The draft is trimmed, so "  News  " is
        // sent as "News", and a blank draft goes out as an empty string.
        val saved = chatsApi.setChannelDescription(chatId, currentUserId, nextDescription.trim()).getOrNull()?.ok == true
        if (!saved) {
            toast(context, "Не удалось сохранить описание")
            return
        }
        // The editor is hidden before the reload, so it closes even if the reload then fails.
        isChannelDescriptionDialogVisible.value = false
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        // Runs on every exit, including the early return after a refusal and a cancelled
        // coroutine.
        isChannelDescriptionSaving.value = false
    }
}

/**
 * Makes the channel public under [username] (written without "@", in lower case), once the server
 * says the link is free and valid, or private (no link). Closes the editor on success.
 */
internal suspend fun saveChannelType(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isChannelTypeSaving: MutableState<Boolean>,
    isChannelTypeDialogVisible: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    isPublic: Boolean,
    username: String?,
) {
    // A public link is normalised, so " @MyChannel " becomes "mychannel". For a private channel
    // the username argument is ignored and an empty link is sent instead.
    val link = if (isPublic) username.orEmpty().trim().removePrefix("@").lowercase() else ""
    // This check comes before the busy flag is raised, so an empty public link touches neither the
    // server nor the flag.
    if (isPublic && link.isEmpty()) {
        toast(context, "Введите ссылку канала")
        return
    }
    isChannelTypeSaving.value = true
    try {
        // The availability check runs only for a public link that differs from the one stored in
        // chatInfo; an unchanged link, or a switch to private, goes straight to the save. The
        // comparison is exact, so a stored value that differs only in case would still be checked.
        if (isPublic && link != chatInfo.value?.channelUsername) {
            // A failed request counts as unavailable and stops the save with the same toast as a
            // taken link.
            val available = chatsApi.checkChannelLinkAvailability(link).getOrNull()?.available == true
            if (!available) {
                toast(context, "Ссылка занята или недопустима")
                return
            }
        }
        // The same call serves both types; a private channel gets the empty link here.
        val saved = chatsApi.setChannelUsername(chatId, currentUserId, link).getOrNull()?.ok == true
        if (!saved) {
            toast(context, "Не удалось сохранить тип канала")
            return
        }
        isChannelTypeDialogVisible.value = false
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        isChannelTypeSaving.value = false
    }
}

/** Uploads the picked image as the group's avatar and shows it once the server has it. */
internal suspend fun updateGroupAvatarFromUri(
    currentUserId: String,
    context: Context,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    isGroupAvatarUpdating: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    uri: Uri,
) {
    // Raised before the file is read, so the avatar button stays disabled through the read, the
    // upload and the reload.
    isGroupAvatarUpdating.value = true
    try {
        // A null read and a zero-length file both end here with a toast, before any network call.
        val bytes = readUriBytes(context, uri)
        if (bytes == null || bytes.isEmpty()) {
            toast(context, "Не удалось прочитать изображение")
            return
        }
        val contentType = inferContentTypeFromUri(context, uri).takeIf { it.startsWith("image/") } ?: "image/jpeg"
        val url = chatsApi.uploadGroupChatImage(chatId, bytes, contentType).getOrNull()
        // Upload and assignment are two calls. The assignment runs only when the upload returned a
        // URL (the || short-circuits on null), and a failed assignment reads as false through
        // getOrDefault. Every failure gives the same toast.
        if (url == null || chatsApi.setGroupChatImage(chatId, currentUserId, url).getOrDefault(false) != true) {
            toast(context, "Не удалось обновить аватар")
            return
        }
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        isGroupAvatarUpdating.value = false
    }
}

/**
 * Adds the chosen users to the group; on success the invite sheet closes, its search and choice
 * are cleared and the group is reloaded. Only the admin may add members (the server refuses others).
 */
internal suspend fun inviteSelectedGroupMembers(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    inviteMembersSelectedUserIds: MutableState<Set<String>>,
    isGroupMembersUpdateInFlight: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    isInviteMembersSheetVisible: MutableState<Boolean>,
    inviteMembersQuery: MutableState<String>,
    inviteMembersResults: MutableState<List<PublicUserSummary>>,
    inviteMembersState: MutableState<String>,
    isInviteMembersLoading: MutableState<Boolean>,
    isInviteMembersSubmitting: MutableState<Boolean>,
) {
    // The selection is copied to a list before any suspension, so later changes to the set don't
    // alter this request.
    val ids = inviteMembersSelectedUserIds.value.toList()
    // Nothing happens with an empty choice, or while a removal, admin transfer or other invite
    // holds the shared flag.
    if (ids.isEmpty() || isGroupMembersUpdateInFlight.value) return
    isInviteMembersSubmitting.value = true
    // This is the same flag updateGroupMembers checks, so invites and the other member changes
    // exclude each other.
    isGroupMembersUpdateInFlight.value = true
    try {
        val result = chatsApi.updateGroupChatMembers(chatId, currentUserId, addUserIds = ids).getOrNull()
        if (result?.ok != true) {
            // The error goes to inviteMembersState, which the invite section shows inline rather
            // than as a toast. Only the not_chat_admin code gets its own text; any other refusal
            // or a failed request gets the generic text.
            inviteMembersState.value = if (result?.errorCode == "not_chat_admin") "Приглашать может только администратор" else "Не удалось пригласить"
            return
        }
        // The invite state is cleared before the reload, so the section next starts with no query,
        // results, choice or error.
        isInviteMembersSheetVisible.value = false
        inviteMembersSelectedUserIds.value = emptySet()
        inviteMembersQuery.value = ""
        inviteMembersResults.value = emptyList()
        inviteMembersState.value = ""
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        isGroupMembersUpdateInFlight.value = false
    }
}

/** Removes [memberId] from the group and reloads it. Only the admin may remove members (the server refuses others). */
internal suspend fun removeGroupMember(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isGroupMembersUpdateInFlight: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    memberId: String,
) = updateGroupMembers(currentUserId, chatsApi, chatId, chatInfo, context, isGroupMembersUpdateInFlight, userApi, senderHandles, participantsById, messages, chatState, "Не удалось удалить участника") {
    // The lambda carries only the change; updateGroupMembers adds the guard, the error handling
    // and the reload.
    chatsApi.updateGroupChatMembers(chatId, currentUserId, removeUserIds = listOf(memberId))
}

/** Makes [memberId] the group's admin and reloads it. Only the admin may hand the rights on. */
internal suspend fun transferGroupAdmin(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isGroupMembersUpdateInFlight: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    memberId: String,
) = updateGroupMembers(currentUserId, chatsApi, chatId, chatInfo, context, isGroupMembersUpdateInFlight, userApi, senderHandles, participantsById, messages, chatState, "Не удалось передать права") {
    // The new admin is passed through adminId, with no users added or removed.
    chatsApi.updateGroupChatMembers(chatId, currentUserId, adminId = memberId)
}

/** Runs one members [update] at a time; a refusal shows a toast, a success reloads the group. */
private suspend fun updateGroupMembers(
    currentUserId: String,
    chatsApi: BackendChatsApi,
    chatId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isGroupMembersUpdateInFlight: MutableState<Boolean>,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
    failureText: String,
    update: suspend () -> Result<GroupChatMembersUpdateResult>,
) {
    // Ignored silently while any member change, including an invite, is in flight; the panel's
    // participant list receives the same flag.
    if (isGroupMembersUpdateInFlight.value) return
    isGroupMembersUpdateInFlight.value = true
    try {
        // A failed Result and a result with ok != true are handled alike. The admin-only text
        // appears only when the server returned not_chat_admin; otherwise the caller's failureText
        // is shown.
        val result = update().getOrNull()
        if (result?.ok != true) {
            toast(context, if (result?.errorCode == "not_chat_admin") "Это может только администратор" else failureText)
            return
        }
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        isGroupMembersUpdateInFlight.value = false
    }
}

/** Subscribes the user to the public channel by opening it through its link, then reloads it. */
internal suspend fun subscribeToChannel(
    chatsApi: BackendChatsApi,
    currentUserId: String,
    chatInfo: MutableState<GroupChatBasic?>,
    context: Context,
    isChannelSubscribeInFlight: MutableState<Boolean>,
    chatId: String,
    userApi: BackendUserApi,
    senderHandles: MutableState<Map<String, String>>,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    messages: MutableState<List<PrivateChatMessage>>,
    chatState: MutableState<String>,
) {
    // Without a non-blank public link there is nothing to open, so the function returns before
    // raising the busy flag.
    val link = chatInfo.value?.channelUsername?.takeIf { it.isNotBlank() } ?: return
    isChannelSubscribeInFlight.value = true
    try {
        // Subscribing means opening the channel by its link; only joined == true counts as
        // success, and a failed request reads as not joined.
        if (chatsApi.openPublicChannelByUsername(link, currentUserId).getOrNull()?.joined != true) {
            toast(context, "Не удалось подписаться")
            return
        }
        loadChatInfo(chatsApi, chatId, currentUserId, chatInfo, userApi, senderHandles, participantsById, context, messages, chatState)
    } finally {
        isChannelSubscribeInFlight.value = false
    }
}

/** Opens a listed participant's profile by username and closes the member list and the chat's settings; a participant without a known username only gets a toast. */
internal fun openParticipantProfileFromSettings(
    onOpenProfile: (String) -> Unit,
    participantsById: MutableState<Map<String, PublicUserSummary>>,
    context: Context,
    channelManagementSheetMode: MutableState<ChannelManagementSheetMode?>,
    isGroupSettingsVisible: MutableState<Boolean>,
    userId: String,
) {
    // An id missing from participantsById and a blank username both end up as an empty string
    // here.
    val username = participantsById.value[userId]?.username?.trim().orEmpty()
    if (username.isEmpty()) {
        toast(context, "Профиль недоступен")
        return
    }
    // The management sheet and the settings panel are closed before onOpenProfile is called.
    channelManagementSheetMode.value = null
    isGroupSettingsVisible.value = false
    onOpenProfile(username)
}
