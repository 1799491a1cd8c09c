/*
 * Posts the trimmed post and user IDs as JSON to the backend's posts/unlike endpoint and yields
 * the reply's ok flag. Because runCatching wraps everything, a blank ID, a non-2xx status or
 * unparsable JSON becomes a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.unlikePostRequest(
    postId: String,
    userId: String,
): Result<Boolean> = runCatching {
    val safePostId = postId.trim()
    val safeUserId = userId.trim()
    require(safePostId.isNotEmpty()) { "Post ID is empty" }
    require(safeUserId.isNotEmpty()) { "User ID is empty" }

    val payload = JSONObject()
        .put("postID", safePostId)
        .put("userID", safeUserId)

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/posts/unlike")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        // A missing or blank body is replaced by "{}", so the call yields false instead of
        // JSONObject throwing on empty text.
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        val json = JSONObject(body)
        json.optBoolean("ok", false)
    }
}
