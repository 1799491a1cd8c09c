/*
 * Holds the scope, chat API, list state and state holders that onCreateGroupClick needs so it can
 * be passed where a no-argument function is expected. Each call forwards all eighteen fields in
 * declaration order and returns that call's result. usersApiPath, usersApiPath2 and deviceId are
 * Strings fixed at construction, so changing them needs a new instance, whereas the MutableState
 * fields are read through shared holders.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi

class CreateGroupClick(
    val scope: CoroutineScope,
    val searchQuery: MutableState<*>,
    val selectGroupMemberIds: MutableState<*>,
    val allChatsForPick: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val usersApiPath: String,
    val deviceId: String,
    val activeChats: MutableState<*>,
    val showSelectGroupMembers: MutableState<*>,
    val createGroupTitle: MutableState<*>,
    val createGroupAvatarB64: MutableState<*>,
    val usersApiPath2: String,
    val context: Context,
    val createGroupAvatarLauncher: MutableState<*>,
    val isCreatingGroup: MutableState<*>,
    val groupCreateSelectedIds: MutableState<*>,
    val showSelectGroupMembers2: MutableState<*>,
    val listState: LazyListState
) : () -> Any? {
    /**
     * Positional arguments of matching types, such as the two path Strings or the many
     * MutableState values, can be swapped without a compile error.
     */
    override fun invoke(): Any? = onCreateGroupClick(
        scope,
        searchQuery,
        selectGroupMemberIds,
        allChatsForPick,
        chatsApi,
        usersApiPath,
        deviceId,
        activeChats,
        showSelectGroupMembers,
        createGroupTitle,
        createGroupAvatarB64,
        usersApiPath2,
        context,
        createGroupAvatarLauncher,
        isCreatingGroup,
        groupCreateSelectedIds,
        showSelectGroupMembers2,
        listState,
    )
}
