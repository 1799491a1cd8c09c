/*
 * Immutable record keyed by chat id; every other field is nullable, so any detail can stay unset.
 */
package ru.talravia.app

internal data class GroupChatOpenHint(
    val chatId: String,
    val name: String?,
    val avatarUrl: String?,
    val isChannel: Boolean,
    val channelUsername: String?,
    val subscribersCount: Int?,
    val commentsEnabled: Boolean?,
    val isBlocked: Boolean?,
    val onlyAdminCanPost: Boolean?
)
