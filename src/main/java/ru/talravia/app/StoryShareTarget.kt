/*
 * Describes one private or group chat offered as a share target, where peerUserId defaults to null
 * and groupUserIds to empty.
 */
package ru.talravia.app

internal data class StoryShareTarget(
    val key: String,
    val title: String,
    val avatarUrl: String?,
    val type: StoryShareTargetType,
    val chatId: String,
    val peerUserId: String? = null,
    val groupUserIds: List<String> = emptyList(),
    val isVerified: Boolean = false,
    val isAdmin: Boolean = false
)
