/*
 * Sends one comment on a post through the backend API and applies the outcome to shared Compose
 * state. When the API reports a confirmed send, it inserts a locally built comment, expands the
 * parent thread of a reply, reports the new count and clears the comments state. A false result or
 * a failure shows a message instead. In every case the finally block clears the sending flag and,
 * unless the send was confirmed, restores the typed text and reply target.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.CommentReplyPreview
import ru.talravia.core.network.PostCommentItem

internal class PostCommentSender(
    private val postsApi: BackendPostsApi,
    private val postId: String,
    private val userId: String,
    private val textToSend: String,
    private val commentsContextChatId: String?,
    private val replyPayload: CommentReplyPreview?,
    private val replySnapshot: PendingPostCommentReply?,
    private val onCommentsCountChanged: ((String, Int) -> Unit)?,
    private val comments: MutableState<List<PostCommentItem>>,
    private val expandedCommentIds: MutableState<Set<String>>,
    private val commentsState: MutableState<String>,
    private val context: Context,
    private val isSending: MutableState<Boolean>,
    private val commentText: MutableState<String>,
    private val pendingReply: MutableState<PendingPostCommentReply?>
) {
    suspend fun send() {
        var wasSent = false
        // Read once so the local id and the timestamp agree: a time of 42 gives id "local_42" with
        // timestamp 42.
        val createdAtMillis = System.currentTimeMillis()
        try {
            postsApi.addComment(postId, userId, textToSend, commentsContextChatId, replyPayload)
                .onSuccess { sent ->
                    if (sent) {
                        // Only a true result sets this; the finally block reads it to decide
                        // whether to restore the input.
                        wasSent = true
                        comments.value = insertLocalPostComment(
                            comments.value,
                            PostCommentItem(
                                "local_$createdAtMillis",
                                postId,
                                userId,
                                textToSend,
                                createdAtMillis,
                                replyPayload
                            )
                        )
                        // Only replies carry a parent id; adding it to the set leaves the set
                        // unchanged if the id is already there.
                        replyPayload?.parentCommentID
                            ?.let { parentId ->
                                expandedCommentIds.value = expandedCommentIds.value + parentId
                            }
                        // The count passed on is the list size after the local insert, not a
                        // figure from the server.
                        onCommentsCountChanged?.invoke(postId, comments.value.size.coerceAtLeast(0))
                        commentsState.value = ""
                    } else {
                        toast(context, "Не удалось отправить комментарий")
                    }
                }
                .onFailure {
                    toast(context, "Ошибка отправки комментария")
                }
        } finally {
            // Runs even if addComment throws, so the sending flag is reset on every path.
            isSending.value = false
            // Put the text and reply target back so the user can retry
            if (!wasSent) {
                commentText.value = textToSend
                pendingReply.value = replySnapshot
            }
        }
    }
}
