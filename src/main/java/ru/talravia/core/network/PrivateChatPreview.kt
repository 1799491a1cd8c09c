/*
 * Immutable state for one private chat row: its peer, a timestamp, the unread count, archive, mute
 * and pin flags, and an optional last message.
 */
package ru.talravia.core.network

data class PrivateChatPreview(
    val chatId: String,
    val peerUserId: String,
    val timestampMs: Long,
    val unreadCount: Int,
    val archived: Boolean,
    val muted: Boolean,
    val pinned: Boolean,
    val lastMessage: ChatLastMessage?
)
