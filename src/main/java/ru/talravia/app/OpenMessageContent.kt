package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendUserApi

/** Opens the comments of a post shared in a message; a blank id only tells that it is unavailable. */
internal fun openMessagePost(context: Context, onOpenPostComments: (String) -> Unit, postId: String) {
    val id = postId.trim()
    if (id.isEmpty()) Toast.makeText(context, "Пост недоступен", Toast.LENGTH_SHORT).show() else onOpenPostComments(id)
}

/** Opens a story shared in a message; a blank id only tells that it is unavailable. */
internal fun openMessageStory(context: Context, onOpenStory: (String) -> Unit, storyId: String) {
    val id = storyId.trim()
    if (id.isEmpty()) Toast.makeText(context, "История недоступна", Toast.LENGTH_SHORT).show() else onOpenStory(id)
}

/** Opens the map, where events are shown, for an event shared in a message. */
internal fun openMessageEvent(context: Context, onOpenMap: () -> Unit, eventId: String) {
    if (eventId.isBlank()) Toast.makeText(context, "Событие недоступно", Toast.LENGTH_SHORT).show() else onOpenMap()
}

/** Opens the profile of a tapped @mention (with or without its @). */
internal fun openMentionProfile(onOpenProfile: (String) -> Unit, username: String) {
    username.trim().removePrefix("@").takeIf { it.isNotEmpty() }?.let(onOpenProfile)
}

/**
 * Opens where a forwarded message came from: a group or channel opens that chat (unless it is the
 * one open now), a user opens their profile by the username looked up for the id.
 */
internal fun openForwardedSource(
    coroutineScope: CoroutineScope,
    chatId: String,
    onOpenGroupChat: (String) -> Unit,
    userApi: BackendUserApi,
    currentUserId: String,
    onOpenProfile: (String) -> Unit,
    chatState: MutableState<String>,
    source: ForwardSourceMeta,
) {
    val id = source.id.trim()
    if (id.isEmpty()) return
    if (source.type == "group" || source.type == "channel") {
        if (id != chatId) onOpenGroupChat(id)
        return
    }
    coroutineScope.launch {
        userApi.getUsersByIds(listOf(id), currentUserId)
            .onSuccess { users ->
                val username = users.firstOrNull { it.id == id }?.username
                if (username.isNullOrBlank()) chatState.value = "Профиль недоступен" else onOpenProfile(username)
            }
            .onFailure { chatState.value = "Профиль недоступен" }
    }
}
