/*
 * One comment on a post, timed in epoch milliseconds, with an optional reply preview.
 */
package ru.talravia.core.network

data class PostCommentItem(
    val id: String,
    val postId: String,
    val senderId: String,
    val text: String,
    val createdAtMs: Long,
    /** Ответ на другое сообщение */
    val replyPreview: CommentReplyPreview? = null,
)
