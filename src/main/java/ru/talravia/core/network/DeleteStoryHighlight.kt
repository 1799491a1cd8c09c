/*
 * Removes a whole highlight for a user by posting the trimmed user and highlight IDs as JSON and
 * returning the server's "ok" flag. It follows the same IO-dispatcher, Result-wrapped flow as
 * story deletion.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendStoriesApi.deleteStoryHighlightRequest(
    userId: String,
    highlightId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        val normalizedHighlightId = highlightId.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        // Both IDs must be non-blank after trimming; an empty ID gives a failed Result holding an
        // IllegalArgumentException before any request is built.
        require(normalizedHighlightId.isNotEmpty()) { "Highlight ID is empty" }
        val payload = JSONObject()
            .put("userID", normalizedUserId)
            .put("highlightID", normalizedHighlightId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/stories/highlights/delete")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string()?.ifBlank { "{}" } ?: "{}"
            // Result.success(false) means the server answered 2xx without confirming, which is
            // separate from Result.failure for transport or HTTP errors.
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
