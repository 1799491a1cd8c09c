/*
 * Caches one group chat thread: optional chat info, its message list, and string-keyed maps of
 * sender handles and participant summaries.
 */
package ru.talravia.app

import ru.talravia.core.network.GroupChatBasic
import ru.talravia.core.network.PrivateChatMessage
import ru.talravia.core.network.PublicUserSummary

data class GroupChatThreadCacheSnapshot(
    val chatInfo: GroupChatBasic?,
    val messages: List<PrivateChatMessage>,
    val senderHandles: Map<String, String>,
    val participantsById: Map<String, PublicUserSummary>,
)
