/*
 * Sends a request to delete one post on behalf of a user and reports whether the server confirmed
 * the deletion. Blank IDs, a non-2xx status or an unparsable body all come back as a failed
 * Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun deletePost(
    api: BackendPostsApi,
    postId: String,
    userId: String
): Result<Boolean> = runCatching {
    val normalizedPostId = postId.trim()
    val normalizedUserId = userId.trim()
    // Both checks run on the trimmed values, so an ID made only of spaces fails here before any
    // request is built.
    require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }
    require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

    val payload = JSONObject()
        .put("postID", normalizedPostId)
        .put("userID", normalizedUserId)

    val request = Request.Builder()
        .url("${api.endpoints.apiBaseUrl}/posts/delete")
        .post(payload.toString().toRequestBody(api.jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        // True only when both ok and deleted are true. An empty body is parsed as {} and gives
        // false.
        root.optBoolean("ok", false) && root.optBoolean("deleted", false)
    }
}
