/*
 * Adds one story to an existing highlight. It posts the trimmed user, highlight and story IDs as
 * JSON and reads the reply into a StoryHighlightMutationResult. The blocking OkHttp call runs on
 * the IO dispatcher. Every failure, from a blank ID to a non-2xx status or malformed JSON, comes
 * back as a failed Result rather than a thrown exception.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendStoriesApi.addStoryToHighlightRequest(
    userId: String,
    highlightId: String,
    storyId: String
): Result<StoryHighlightMutationResult> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        val normalizedHighlightId = highlightId.trim()
        val normalizedStoryId = storyId.trim()
        // The checks run after trimming, so an ID of only spaces is rejected here before any
        // network call.
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedHighlightId.isNotEmpty()) { "Highlight ID is empty" }
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        val payload = JSONObject()
            .put("userID", normalizedUserId)
            .put("highlightID", normalizedHighlightId)
            .put("storyID", normalizedStoryId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/stories/highlights/items/add")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // A missing or blank body becomes "{}", which gives ok = false and highlight = null
            // instead of a JSON parse error.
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
