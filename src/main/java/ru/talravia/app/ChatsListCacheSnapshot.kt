/*
 * Bundles private and group chat previews with peer user summaries, keyed by string, for the chats
 * list cache.
 */
package ru.talravia.app

import ru.talravia.core.network.GroupChatPreview
import ru.talravia.core.network.PrivateChatPreview
import ru.talravia.core.network.PublicUserSummary

data class ChatsListCacheSnapshot(
    val privateChats: List<PrivateChatPreview>,
    val groupChats: List<GroupChatPreview>,
    val peerUsers: Map<String, PublicUserSummary>,
)
