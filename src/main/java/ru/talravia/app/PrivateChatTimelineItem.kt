/*
 * Models the rows of a private chat timeline: day dividers and messages, each tagged with the
 * conversation it belongs to.
 */
package ru.talravia.app

import ru.talravia.core.network.PrivateChatMessage

/**
 * The key joins a type prefix, the conversation key and an id, so a divider and a message with the
 * same id still get different keys, e.g. "day:c1:7" versus "msg:c1:7".
 */
internal sealed class PrivateChatTimelineItem(val key: String) {
    data class DayDivider(
        val conversationKey: String,
        val id: String,
        val label: String
    ) : PrivateChatTimelineItem("day:$conversationKey:$id")

    data class MessageItem(
        val conversationKey: String,
        val message: PrivateChatMessage
    ) : PrivateChatTimelineItem("msg:$conversationKey:${message.id}")
}
