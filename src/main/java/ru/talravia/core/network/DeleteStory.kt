/*
 * Deletes a story on the backend by posting its trimmed ID and the user ID, and reports whether
 * the server confirmed it. The blocking call runs on the IO dispatcher, and every error becomes a
 * failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendStoriesApi.deleteStoryRequest(
    storyId: String,
    userId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedStoryId = storyId.trim()
        val normalizedUserId = userId.trim()
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        val payload = JSONObject()
            .put("storyID", normalizedStoryId)
            .put("userID", normalizedUserId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/stories/delete")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string()?.ifBlank { "{}" } ?: "{}"
            // Success needs an explicit "ok": true; a 200 with an empty body reads as "{}" and
            // returns false, not a failure.
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
