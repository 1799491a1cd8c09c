/*
 * Sends a post's new description, with trimmed post and user IDs, as JSON to posts/update,
 * succeeding only if the reply confirms both ok and updated. The description is neither trimmed
 * nor checked, so empty text is sent as is.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.updatePostDescriptionRequest(
    postId: String,
    userId: String,
    description: String,
): Result<Boolean> = runCatching {
    val safePostId = postId.trim()
    val safeUserId = userId.trim()
    require(safePostId.isNotEmpty()) { "Post ID is empty" }
    require(safeUserId.isNotEmpty()) { "User ID is empty" }

    val payload = JSONObject()
        .put("postID", safePostId)
        .put("userID", safeUserId)
        .put("description", description)

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/posts/update")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        val json = JSONObject(body)
        // ok alone is not enough: a reply of {"ok": true} with no updated field yields false.
        json.optBoolean("ok", false) && json.optBoolean("updated", false)
    }
}
