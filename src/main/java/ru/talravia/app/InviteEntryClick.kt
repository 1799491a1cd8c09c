/*
 * Packages the invite lists, group-creation state, local contact data, APIs and list state that
 * onInviteEntryClick needs into an object that can be passed where a no-argument function is
 * expected. Each call forwards all twenty-four fields in declaration order and returns that call's
 * result. activeChatId, localHashKey and deviceId are Strings fixed at construction, so a change
 * of active chat needs a new instance, while the MutableState fields stay shared with the caller.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class InviteEntryClick(
    val scope: CoroutineScope,
    val invitesExpanded: MutableState<*>,
    val activeInviteEntry: MutableState<*>,
    val incomingInvites: MutableState<*>,
    val outgoingInvites: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val activeChatId: String,
    val localHashKey: String,
    val deviceId: String,
    val userApi: BackendUserApi,
    val allChatsForPick: MutableState<*>,
    val suppressLocalOverwrite: MutableState<*>,
    val activeChats: MutableState<*>,
    val showSelectGroupMembers: MutableState<*>,
    val createGroupTitle: MutableState<*>,
    val createGroupAvatarB64: MutableState<*>,
    val createGroupAvatarLauncher: MutableState<*>,
    val context: Context,
    val isCreatingGroup: MutableState<*>,
    val activeUserId: MutableState<*>,
    val localContacts: MutableState<*>,
    val localContactOverrides: MutableState<*>,
    val showSelectGroupMembers2: MutableState<*>,
    val listState: LazyListState
) : () -> Any? {
    /**
     * Three String arguments and many MutableState arguments sit side by side, so a swap here
     * compiles yet passes the wrong value.
     */
    override fun invoke(): Any? = onInviteEntryClick(
        scope,
        invitesExpanded,
        activeInviteEntry,
        incomingInvites,
        outgoingInvites,
        chatsApi,
        activeChatId,
        localHashKey,
        deviceId,
        userApi,
        allChatsForPick,
        suppressLocalOverwrite,
        activeChats,
        showSelectGroupMembers,
        createGroupTitle,
        createGroupAvatarB64,
        createGroupAvatarLauncher,
        context,
        isCreatingGroup,
        activeUserId,
        localContacts,
        localContactOverrides,
        showSelectGroupMembers2,
        listState,
    )
}
