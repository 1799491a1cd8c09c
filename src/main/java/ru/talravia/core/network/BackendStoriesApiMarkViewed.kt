/*
 * Records that a viewer has seen a story. It posts both trimmed IDs to stories/view and reads the
 * "ok" flag of the reply.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendStoriesApiMarkViewed(
    private val storyId: String,
    private val viewerUserId: String,
    private val api: BackendStoriesApi
) {
    /**
     * The success value follows the server's answer, not just the HTTP status. A 2xx reply whose
     * body is blank or lacks a usable "ok" value gives false, while a non-2xx code gives a
     * failure.
     */
    operator fun invoke(): Result<Boolean> = runCatching {
        val normalizedStoryId = storyId.trim()
        val normalizedViewerUserId = viewerUserId.trim()
        require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
        require(normalizedViewerUserId.isNotEmpty()) { "Viewer user ID is empty" }
        val payload = JSONObject()
            .put("storyID", normalizedStoryId)
            .put("viewerUserID", normalizedViewerUserId)
        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/stories/view")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            val root = JSONObject(body)
            root.optBoolean("ok", false)
        }
    }
}
