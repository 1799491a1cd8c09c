/*
 * Asks the backend to unsave a post by posting trimmed post and user IDs as JSON to posts/unsave,
 * returning the reply's ok flag. Any exception, whether from a blank ID, a non-2xx status or bad
 * JSON, ends as Result.failure.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.unsavePostRequest(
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
        .url("${endpoints.getApiBaseUrl()}/posts/unsave")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        val json = JSONObject(body)
        // A reply without an ok field yields false, so success needs the server to report it
        // explicitly.
        json.optBoolean("ok", false)
    }
}
