/*
 * Binds the chat list state, profile and navigation state holders, APIs and list state into an
 * object that can be passed where a one-argument function is expected, such as a result callback.
 * Each call casts its argument to a Uri and passes it last, after every captured field in
 * declaration order, to onMediaPicked. userId, localHashKey and deviceId are Strings fixed when
 * the handler is built.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi

class MediaPickedHandler(
    val context: Context,
    val scope: CoroutineScope,
    val activeChats: MutableState<*>,
    val chatsLoading: MutableState<*>,
    val activeUserId: MutableState<*>,
    val chatsApi: BackendChatsApi,
    val userId: String,
    val localHashKey: String,
    val deviceId: String,
    val userApi: BackendUserApi,
    val setChats: MutableState<*>,
    val suppressLocalOverwrite: MutableState<*>,
    val chatsError: MutableState<*>,
    val activeTab: MutableState<*>,
    val activeSettingsSection: MutableState<*>,
    val activeStoryId: MutableState<*>,
    val activeUserName: MutableState<*>,
    val activeUserHandle: MutableState<*>,
    val showProfilePicker: MutableState<*>,
    val listState: LazyListState
) : (Any?) -> Any? {
    /**
     * A null or non-Uri argument makes this cast throw before onMediaPicked runs, so a callback
     * that can deliver no Uri must not reach here with null.
     */
    override fun invoke(p: Any?): Any? = onMediaPicked(
        context,
        scope,
        activeChats,
        chatsLoading,
        activeUserId,
        chatsApi,
        userId,
        localHashKey,
        deviceId,
        userApi,
        setChats,
        suppressLocalOverwrite,
        chatsError,
        activeTab,
        activeSettingsSection,
        activeStoryId,
        activeUserName,
        activeUserHandle,
        showProfilePicker,
        listState,
        p as Uri,
    )
}
