/*
 * Bundles the peer's handle and avatar URL and the current user's avatar URL and username, each
 * nullable, with a non-null list of chat messages.
 */
package ru.talravia.app

import ru.talravia.core.network.PrivateChatMessage

internal data class PrivateChatThreadCacheSnapshot(
    val peerHandle: String?,
    val peerAvatarUrl: String?,
    val currentAvatarUrl: String?,
    val currentUsername: String?,
    val messages: List<PrivateChatMessage>
)
