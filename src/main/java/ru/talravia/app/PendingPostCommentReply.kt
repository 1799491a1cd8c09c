/*
 * Holds the ids, author and preview text of a comment reply.
 */
package ru.talravia.app

internal data class PendingPostCommentReply(
    val commentId: String,
    val senderId: String,
    val author: String,
    val previewText: String
)
