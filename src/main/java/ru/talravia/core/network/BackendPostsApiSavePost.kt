/*
 * Asks the backend to save a post for a user by POSTing both trimmed IDs as JSON to posts/save,
 * and returns the response's ok flag. The ID checks, the HTTP status check and the JSON parsing
 * all throw inside runCatching, so callers only see a Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendPostsApi.savePostRequest(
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
                .url("${endpoints.getApiBaseUrl()}/posts/save")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build()

        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")

            // A blank body falls back to {}, so a missing ok field reads as false.
            val raw = resp.body?.string().orEmpty().ifBlank { "{}" }
            val out = JSONObject(raw)
            out.optBoolean("ok", false)
        }
    }
