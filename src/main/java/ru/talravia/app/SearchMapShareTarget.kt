/*
 * Describes one chat share target; defaults let callers omit the peer, group members and badge
 * flags.
 */
package ru.talravia.app

data class SearchMapShareTarget(
    val key: String,
    val title: String,
    val avatarUrl: String?,
    val type: SearchMapShareTargetType,
    val chatId: String,
    val peerUserId: String? = null,
    val groupUserIds: List<String> = emptyList(),
    val isVerified: Boolean = false,
    val isAdmin: Boolean = false
)
