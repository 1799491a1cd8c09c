/*
 * Sends a new comment on a post to the backend and reports whether the server accepted it. The
 * inputs are trimmed and checked inside runCatching, so a blank post ID, user ID or text gives a
 * failed Result instead of a thrown exception. The JSON payload is then posted with a blocking
 * call on the IO dispatcher. The result is true only for an HTTP 2xx status whose body has "ok"
 * set to true.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.addCommentRequest(
    postId: String,
    userId: String,
    text: String,
    chatId: String?,
    replyPreview: CommentReplyPreview?
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedPostId = postId.trim()
        val normalizedUserId = userId.trim()
        val normalizedText = text.trim()
        require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedText.isNotEmpty()) { "Comment text is empty" }

        val payload = JSONObject()
            .put("postID", normalizedPostId)
            .put("commentID", buildCommentId(System.currentTimeMillis()))
            .put("text", normalizedText)
            .put("senderID", normalizedUserId)

        // A chat ID that is null or blank after trimming leaves the "chatID" key out entirely, so
        // "  " is never sent.
        chatId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("chatID", it) }
        replyPreview?.let { preview ->
            val parentId = preview.parentCommentID.trim()
            val parentSenderId = preview.senderID.trim()
            // Reply fields are added only when both the parent ID and the sender ID are non-blank;
            // otherwise the comment goes out as top-level. The parent text is sent untrimmed.
            if (parentId.isNotEmpty() && parentSenderId.isNotEmpty()) {
                payload.put("parentCommentID", parentId)
                payload.put("parentCommentSenderID", parentSenderId)
                payload.put("parentCommentText", preview.text)
            }
        }

        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/posts/comments/add")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status becomes a failed Result carrying a message such as "HTTP
                // 500".
                throw IllegalStateException("HTTP ${response.code}")
            }
            // A missing or blank body is parsed as "{}", so the result is false rather than a
            // parse failure. A non-JSON body still makes JSONObject throw, which yields a failed
            // Result.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
