/*
 * Creates a new highlight that starts with one story. It posts the trimmed user ID, title and
 * story ID as JSON, then maps the reply to a StoryHighlightMutationResult. The work runs on the IO
 * dispatcher, and validation, HTTP and parsing failures all come back as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendStoriesApi.createStoryHighlightRequest(
    userId: String,
    title: String,
    storyId: String
): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        val normalizedStoryId = storyId.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        // Only the two IDs are required; the title is trimmed but still sent if it ends up empty.
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        val payload = JSONObject()
            .put("userID", normalizedUserId)
            .put("title", title.trim())
            .put("storyID", normalizedStoryId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/stories/highlights/create")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status, e.g. 409, becomes a failure with the message "HTTP 409", and
                // the body is not read.
                error("HTTP ${response.code}")
            }
            val body = response.body?.string()?.ifBlank { "{}" } ?: "{}"
            val json = JSONObject(body)
            // Without an explicit "ok" flag, a returned highlight counts as success
            StoryHighlightMutationResult(
                ok = json.optBoolean("ok", json.has("highlight")),
                highlight = json.optJSONObject("highlight")?.let { toStoryHighlight(it) }
            )
        }
    }
}
