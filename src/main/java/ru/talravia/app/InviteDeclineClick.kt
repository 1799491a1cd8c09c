/*
 * Binds what onInviteDeclineClick needs, the APIs, scope, list state and invite and profile state
 * holders, into an object that can be passed where a no-argument function is expected. Each call
 * forwards every field in declaration order and returns that call's result. invitesApiPath,
 * invitesJson and invitesApiPath2 are Strings fixed at construction, while invitesJson3 and
 * invitesJson4 are shared state holders.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class InviteDeclineClick(
    val context: Context,
    val scope: CoroutineScope,
    val incomingInvites: MutableState<*>,
    val outgoingInvites: MutableState<*>,
    val pendingInviteIds: MutableState<*>,
    val activeInviteEntry: MutableState<*>,
    val activeChatId: MutableState<*>,
    val invitesJson3: MutableState<*>,
    val invitesJson4: MutableState<*>,
    val incomingInvites2: MutableState<*>,
    val outgoingInvites2: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val invitesApiPath: String,
    val invitesJson: String,
    val invitesApiPath2: String,
    val userApi: BackendUserApi,
    val activeUserId: MutableState<*>,
    val newChatName: MutableState<*>,
    val activeUserName: MutableState<*>,
    val activeUserHandle: MutableState<*>,
    val showCreateOptions: MutableState<*>,
    val shareUserId: MutableState<*>,
    val isCreatingGroup: MutableState<*>,
    val activeChats: MutableState<*>,
    val showProfilePicker: MutableState<*>,
    val listState: LazyListState
) : () -> Any? {
    /**
     * The order here is not the one in InviteAcceptClick: newChatName sits before activeUserName,
     * shareUserId is present and activeTab is not, so argument lists cannot be copied between the
     * two files.
     */
    override fun invoke(): Any? = onInviteDeclineClick(
        context,
        scope,
        incomingInvites,
        outgoingInvites,
        pendingInviteIds,
        activeInviteEntry,
        activeChatId,
        invitesJson3,
        invitesJson4,
        incomingInvites2,
        outgoingInvites2,
        chatsApi,
        invitesApiPath,
        invitesJson,
        invitesApiPath2,
        userApi,
        activeUserId,
        newChatName,
        activeUserName,
        activeUserHandle,
        showCreateOptions,
        shareUserId,
        isCreatingGroup,
        activeChats,
        showProfilePicker,
        listState,
    )
}
