/*
 * Immutable snapshot of one chat list entry, with identity, title badges, last-message preview,
 * archive/mute/pin/channel flags and nullable avatar, private, peer and group ids.
 */
package ru.talravia.app

data class ChatListRowModel(
    val key: String,
    val chatId: String,
    val isPrivate: Boolean,
    val title: String,
    val isTitleVerified: Boolean,
    val isTitleAdmin: Boolean,
    val subtitle: String,
    val lastMessageType: String?,
    val timestampMs: Long,
    val unreadCount: Int,
    val archived: Boolean,
    val muted: Boolean,
    val pinned: Boolean,
    val isChannel: Boolean,
    val avatarUrl: String?,
    val privateChatId: String?,
    val peerUserId: String?,
    val groupChatId: String?
)
