/*
 * Sends a like from one user for one post as a JSON POST to posts/like and returns the server's ok
 * flag. Blank IDs, non-2xx codes and unparseable JSON all become a failed Result instead of a
 * thrown exception.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.likePostRequest(
    postId: String,
    userId: String,
): Result<Boolean> =
    runCatching {
        val pId = postId.trim()
        val uId = userId.trim()
        require(pId.isNotEmpty()) { "Post ID is empty" }
        require(uId.isNotEmpty()) { "User ID is empty" }

        val json = JSONObject()
            .put("postID", pId)
            .put("userID", uId)

        val body = json.toString().toRequestBody(jsonMediaType)

        val request =
            Request.Builder()
                .url("${endpoints.getApiBaseUrl()}/posts/like")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build()

        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            // An empty or missing body is parsed as {}, so the result is false instead of an
            // error.
            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val out = JSONObject(raw)
            out.optBoolean("ok", false)
        }
    }
