/*
 * Binds the arguments of loadForwardTargets when the object is built, so a coroutine can refresh
 * the forward-target list by calling invoke with no arguments.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

internal class GroupChatForwardTargetsLoader(
    private val chatsApi: BackendChatsApi,
    private val userApi: BackendUserApi,
    private val currentUserId: String,
    private val chatId: String,
    private val isForwardTargetsLoading: MutableState<Boolean>,
    private val forwardTargets: MutableState<List<ForwardTargetOption>>,
) {
  suspend operator fun invoke() {
      // The loading flag and the target list are the caller's own MutableState holders, not
      // copies.
      loadForwardTargets(chatsApi, userApi, currentUserId, chatId, isForwardTargetsLoading, forwardTargets)
  }
}
