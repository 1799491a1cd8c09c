/*
 * Adapts a click on a forwarded message's source into a call to openForwardedSource. The current
 * chat id, coroutine scope, user API, context and navigation callbacks are all fixed at
 * construction.
 */
package ru.talravia.app

import android.content.Context
import ru.talravia.core.network.BackendUserApi

private class OpenForwardedSource(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val chatId: String,
    private val onOpenGroupChat: (String) -> Unit,
    private val userApi: BackendUserApi,
    private val currentUserId: String,
    private val onOpenProfile: (String) -> Unit,
    private val context: Context,
) : (ForwardSourceMeta) -> Unit {
    override fun invoke(source: ForwardSourceMeta) {
        // Only the source changes per call, and every other argument comes from constructor
        // fields.
        openForwardedSource(
            context = context,
            source = source,
            currentChatId = chatId,
            coroutineScope = coroutineScope,
            onOpenGroupChat = onOpenGroupChat,
            userApi = userApi,
            currentUserId = currentUserId,
            onOpenProfile = onOpenProfile,
        )
    }
}
