/*
 * Immutable chat summary: id, type, millisecond timestamp, unread count, state flags, nullable
 * channel handle, avatar and last message, and member user ids.
 */
package ru.talravia.core.network

data class GroupChatPreview(
    val chatId: String,
    val name: String,
    val chatType: String,
    val timestampMs: Long,
    val unreadCount: Int,
    val archived: Boolean,
    val muted: Boolean,
    val pinned: Boolean,
    val onlyAdminCanPost: Boolean,
    val channelUsername: String?,
    val commentsEnabled: Boolean,
    val avatarUrl: String?,
    val isBlocked: Boolean,
    val lastMessage: ChatLastMessage?,
    val userIds: List<String>,
)
