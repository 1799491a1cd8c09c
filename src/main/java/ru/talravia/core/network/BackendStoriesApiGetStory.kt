/*
 * Fetches a single story for a viewer. invoke trims and checks both IDs, then posts them as JSON
 * to the stories/get endpoint through api's client. It hands the "story" object of the reply to
 * api.toStoryDetails. Any failure comes back as a failed Result rather than a throw, whether an
 * empty ID, a non-2xx status or an unparsable body.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendStoriesApiGetStory(
    private val storyId: String,
    private val viewerUserId: String,
    private val api: BackendStoriesApi
) {
    operator fun invoke(): Result<StoryDetails?> = runCatching {
        val normalizedStoryId = storyId.trim()
        val normalizedViewerUserId = viewerUserId.trim()
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        require(normalizedViewerUserId.isNotEmpty()) { "Viewer user ID is empty" }
        val payload = JSONObject()
            .put("storyID", normalizedStoryId)
            .put("viewerUserID", normalizedViewerUserId)
        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/stories/get")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // A missing or blank body is read as "{}", so the result is null rather than a parse
            // error.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            root.optJSONObject("story")?.let(api::toStoryDetails)
        }
    }
}
