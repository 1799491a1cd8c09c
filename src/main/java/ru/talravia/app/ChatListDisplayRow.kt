/*
 * Pairs a ChatListRowModel with the subtitle, time and unread count to display, plus optional
 * search-hit and call-history markers.
 */
package ru.talravia.app

data class ChatListDisplayRow(
    val key: String,
    val row: ChatListRowModel,
    val subtitle: String,
    val timestampMs: Long,
    val unreadCount: Int,
    val focusMessageId: String? = null,
    val isMessageSearchHit: Boolean = false,
    val isCallHistoryEntry: Boolean = false,
    val callPresentation: CallHistoryPresentation? = null
)
