/*
 * Immutable value holding a parent comment ID, sender ID and text.
 */
package ru.talravia.core.network

data class CommentReplyPreview(
    val parentCommentID: String,
    val senderID: String,
    val text: String
)
