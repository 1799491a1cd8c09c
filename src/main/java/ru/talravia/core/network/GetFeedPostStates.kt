/*
 * Asks the backend which of the given posts a user has liked and which they have saved, and
 * returns both as sets of IDs. The inputs are trimmed and deduplicated before the request, and any
 * failure is wrapped in the returned Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun getFeedPostStates(
    api: BackendPostsApi,
    userId: String,
    postIds: List<String>
): Result<FeedPostStates> = runCatching {
    val normalizedUserId = userId.trim()
    // For example, [" a ", "a", " "] becomes ["a"]: blank entries are dropped, and duplicates are
    // removed after trimming.
    val normalizedPostIds = postIds
        .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
        .distinct()
    require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
    // An empty ID list skips the network call and returns two empty sets, but only after the user
    // ID check has passed.
    if (normalizedPostIds.isEmpty()) {
        return@runCatching FeedPostStates(emptySet(), emptySet())
    }

    val payload = JSONObject()
        .put("userID", normalizedUserId)
        .put("postIDs", JSONArray(normalizedPostIds))

    val request = Request.Builder()
        .url("${api.endpoints.apiBaseUrl}/feed/posts/states")
        .post(payload.toString().toRequestBody(api.jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    api.client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
        // Returned IDs are trimmed and blanks dropped the same way, so the sets can be matched
        // against the normalized input.
        FeedPostStates(
            root.optJSONArray("likedIDs").toStringList()
                .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                .toSet(),
            root.optJSONArray("savedIDs").toStringList()
                .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
                .toSet()
        )
    }
}
