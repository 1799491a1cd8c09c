/*
 * Looks up a single post by ID and returns its preview. The Result is still successful but holds
 * null when the response has no usable post object.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun getPost(
    api: BackendPostsApi,
    postId: String
): Result<FeedPostPreview?> = runCatching {
    val normalizedPostId = postId.trim()
    // Trimming runs first, so a whitespace-only ID fails here without sending a request.
    require(normalizedPostId.isNotEmpty()) { "Post ID is empty" }

    val payload = JSONObject().put("postID", normalizedPostId)
    val request = Request.Builder()
        .url("${api.endpoints.apiBaseUrl}/posts/get")
        .post(payload.toString().toRequestBody(api.jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        root.optJSONObject("post")?.toFeedPostPreview()
    }
}
