/*
 * Loads the stories one user has posted, as seen by a given viewer. Both IDs are trimmed and must
 * be non-empty before they are posted to stories/user/list. The reply's "stories" array then goes
 * to api.toStoryListItems.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendStoriesApiGetUserStories(
    private val targetUserId: String,
    private val viewerUserId: String,
    private val api: BackendStoriesApi
) {
    /**
     * execute blocks the calling thread until the reply arrives. runCatching turns a failed check,
     * an I/O error, a non-2xx code or bad JSON into Result.failure.
     */
    operator fun invoke(): Result<List<StoryListItem>> = runCatching {
        val normalizedTargetUserId = targetUserId.trim()
        val normalizedViewerUserId = viewerUserId.trim()
        require(normalizedTargetUserId.isNotEmpty()) { "Target user ID is empty" }
        require(normalizedViewerUserId.isNotEmpty()) { "Viewer user ID is empty" }
        val payload = JSONObject()
            .put("targetUserID", normalizedTargetUserId)
            .put("viewerUserID", normalizedViewerUserId)
        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/stories/user/list")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            api.toStoryListItems(root.optJSONArray("stories"))
        }
    }
}
