package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * Coroutine body launched by the group chat screen: runs its removeGroupMember step
 * with the screen state and the pending member action.
 */
internal suspend fun removeGroupMemberAction(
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
  pendingMemberAction: String,
  removeGroupMember: suspend (
    String,
    BackendChatsApi,
    String,
    MutableState<GroupChatBasic?>,
    Context,
    MutableState<Boolean>,
    BackendUserApi,
    MutableState<Map<String, String>>,
    MutableState<Map<String, PublicUserSummary>>,
    MutableState<List<PrivateChatMessage>>,
    MutableState<String>,
    String
  ) -> Unit
) = removeGroupMember(currentUserId, chatsApi, chatId, chatInfo, context, isGroupMembersUpdateInFlight, userApi, senderHandles, participantsById, messages, chatState, pendingMemberAction)
