/*
 * Describes one notification from a sender with a parsed kind, where the timestamp and the event,
 * post, comment and text fields may be null.
 */
package ru.talravia.core.network

data class AppNotificationItem(
    val id: String,
    val senderId: String,
    val kind: AppNotificationKind,
    val createdAtMs: Long?,
    val eventId: String?,
    val postId: String?,
    val commentId: String?,
    val text: String?,
)
