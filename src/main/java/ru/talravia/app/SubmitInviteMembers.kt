/*
 * Runs the invite of the selected users to a group chat through inviteSelectedGroupMembers and
 * makes sure the submitting flag is reset afterwards. All chat, participant and invite-sheet state
 * is forwarded unchanged, so the callee decides what to update, and this function adds only the
 * cleanup.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * Suspends until the invite work finishes, so it must be called from a coroutine.
 */
internal suspend fun submitInviteMembers(currentUserId: String,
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
        isInviteMembersSubmitting: MutableState<Boolean>
) {
    // try/finally covers success, thrown errors and cancellation alike, so this flag cannot leave
    // the button label stuck on the in-progress text.
    try {
        inviteSelectedGroupMembers(currentUserId = currentUserId,
                chatsApi = chatsApi,
                chatId = chatId,
                chatInfo = chatInfo,
                context = context,
                inviteMembersSelectedUserIds = inviteMembersSelectedUserIds,
                isGroupMembersUpdateInFlight = isGroupMembersUpdateInFlight,
                userApi = userApi,
                senderHandles = senderHandles,
                participantsById = participantsById,
                messages = messages,
                chatState = chatState,
                isInviteMembersSheetVisible = isInviteMembersSheetVisible,
                inviteMembersQuery = inviteMembersQuery,
                inviteMembersResults = inviteMembersResults,
                inviteMembersState = inviteMembersState,
                isInviteMembersLoading = isInviteMembersLoading,
                isInviteMembersSubmitting = isInviteMembersSubmitting)
    } finally {
        // Only this flag is cleared here; all other state passed in is left as the callee set it.
        isInviteMembersSubmitting.value = false
    }
}
