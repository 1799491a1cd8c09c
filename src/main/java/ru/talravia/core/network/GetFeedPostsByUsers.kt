/*
 * Fetches recent feed post previews from any of the given authors over a number of days. The
 * author list is cleaned before it is sent, and the response's posts array is converted into
 * previews one element at a time.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun getFeedPostsByUsers(
    api: BackendPostsApi,
    authorIds: List<String>,
    days: Int
): Result<List<FeedPostPreview>> = runCatching {
    val normalizedAuthorIds = authorIds
        .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
        .distinct()
    if (normalizedAuthorIds.isEmpty()) return@runCatching emptyList()

    val payload = JSONObject()
        .put("authorIDs", JSONArray(normalizedAuthorIds))
        .put("days", days.coerceAtLeast(1))

    val request = Request.Builder()
        .url("${api.endpoints.apiBaseUrl}/feed/posts/by-users")
        .post(payload.toString().toRequestBody(api.jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        val array = root.optJSONArray("posts") ?: return@use emptyList()
        buildList {
            for (i in 0 until array.length()) {
                // Entries that are not objects, or that convert to null, are skipped instead of
                // failing the whole list.
                val obj = array.optJSONObject(i) ?: continue
                obj.toFeedPostPreview()?.let(::add)
            }
        }
    }
}
