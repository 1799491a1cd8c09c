package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

/**
 * Coroutine body launched by the group chat screen: runs its subscribeToChannel step
 * with the screen state.
 */
internal suspend fun subscribeToChannelAction(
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
  subscribeToChannel: suspend (
    BackendChatsApi,
    String,
    MutableState<GroupChatBasic?>,
    Context,
    MutableState<Boolean>,
    String,
    BackendUserApi,
    MutableState<Map<String, String>>,
    MutableState<Map<String, PublicUserSummary>>,
    MutableState<List<PrivateChatMessage>>,
    MutableState<String>
  ) -> Unit
) = subscribeToChannel(chatsApi, currentUserId, chatInfo, context, isChannelSubscribeInFlight, chatId, userApi, senderHandles, participantsById, messages, chatState)
