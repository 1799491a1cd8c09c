/*
 * Binds the context, coroutine scope, chat and user APIs, list state and many invite and profile
 * state holders into an object that can be passed where a no-argument function is expected. Each
 * call hands all twenty-six fields to onInviteAcceptClick in declaration order and returns its
 * result. Here invitesJson and invitesJson2 are state holders but invitesJson3 is a String, like
 * both api paths, so those three are fixed when the instance is built.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class InviteAcceptClick(
    val context: Context,
    val scope: CoroutineScope,
    val incomingInvites: MutableState<*>,
    val outgoingInvites: MutableState<*>,
    val invitesJson: MutableState<*>,
    val incomingInvites2: MutableState<*>,
    val outgoingInvites2: MutableState<*>,
    val invitesJson2: MutableState<*>,
    val pendingInviteIds: MutableState<*>,
    val activeInviteEntry: MutableState<*>,
    val activeChatId: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val invitesApiPath: String,
    val invitesJson3: String,
    val invitesApiPath2: String,
    val userApi: BackendUserApi,
    val activeUserId: MutableState<*>,
    val activeUserName: MutableState<*>,
    val activeUserHandle: MutableState<*>,
    val newChatName: MutableState<*>,
    val showCreateOptions: MutableState<*>,
    val isCreatingGroup: MutableState<*>,
    val activeChats: MutableState<*>,
    val showProfilePicker: MutableState<*>,
    val activeTab: MutableState<*>,
    val listState: LazyListState
) : () -> Any? {
    /**
     * The order of these arguments differs from the one in InviteDeclineClick, where newChatName
     * comes before activeUserName, so copying a list from one file to the other misplaces values
     * while still compiling.
     */
    override fun invoke(): Any? = onInviteAcceptClick(
        context,
        scope,
        incomingInvites,
        outgoingInvites,
        invitesJson,
        incomingInvites2,
        outgoingInvites2,
        invitesJson2,
        pendingInviteIds,
        activeInviteEntry,
        activeChatId,
        chatsApi,
        invitesApiPath,
        invitesJson3,
        invitesApiPath2,
        userApi,
        activeUserId,
        activeUserName,
        activeUserHandle,
        newChatName,
        showCreateOptions,
        isCreatingGroup,
        activeChats,
        showProfilePicker,
        activeTab,
        listState,
    )
}
