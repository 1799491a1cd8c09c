/*
 * Lists a user's story highlights. invoke trims the target ID and posts it as JSON to
 * stories/highlights/list. It then passes the reply's "highlights" array to api.toStoryHighlights,
 * and every error is wrapped in the returned Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendStoriesApiGetStoryHighlights(
    private val targetUserId: String,
    private val api: BackendStoriesApi
) {
    operator fun invoke(): Result<List<StoryHighlight>> = runCatching {
        val normalizedTarget = targetUserId.trim()
        require(normalizedTarget.isNotEmpty()) { "Target user ID is empty" }
        val payload = JSONObject().put("targetUserID", normalizedTarget)
        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/stories/highlights/list")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            // With no "highlights" key, or a blank body read as "{}", optJSONArray yields null and
            // that null is passed to the converter.
            api.toStoryHighlights(root.optJSONArray("highlights"))
        }
    }
}
