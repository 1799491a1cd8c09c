package ru.talravia.app

import ru.talravia.core.network.BackendChatsApi

/**
 * Id of the private chat between [viewerUserId] and [targetUserId]: the viewer's existing chat with
 * that peer, else the order-independent id of the two users (the smaller id first, joined by "-",
 * as the push messages build it), under which the first message opens the chat. Blank when either
 * id is blank.
 */
internal suspend fun resolvePrivateChatId(
    viewerUserId: String,
    chatsApi: BackendChatsApi,
    targetUserId: String,
): String {
    val viewer = viewerUserId.trim()
    val target = targetUserId.trim()
    if (viewer.isEmpty() || target.isEmpty()) return ""
    chatsApi.getPrivateChats(viewer).getOrNull()
        ?.firstOrNull { it.peerUserId.trim() == target && it.chatId.isNotBlank() }
        ?.let { return it.chatId }
    return if (viewer <= target) "$viewer-$target" else "$target-$viewer"
}
