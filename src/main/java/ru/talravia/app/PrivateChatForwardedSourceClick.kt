/*
 * Lets a forwarded message's source be opened with one argument. The chat screen's navigation
 * callbacks, user API and chat state are bound here and handed to openForwardedSource together
 * with the source meta.
 */
package ru.talravia.app

internal class PrivateChatForwardedSourceClick(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val chatId: String,
    private val onOpenGroupChat: (String) -> Unit,
    private val userApi: ru.talravia.core.network.BackendUserApi,
    private val currentUserId: String,
    private val onOpenProfile: (String) -> Unit,
    private val chatState: androidx.compose.runtime.MutableState<String>
) : (ForwardSourceMeta) -> Unit {
    override fun invoke(source: ForwardSourceMeta) {
        openForwardedSource(coroutineScope, chatId, onOpenGroupChat, userApi, currentUserId, onOpenProfile, chatState, source)
    }
}
