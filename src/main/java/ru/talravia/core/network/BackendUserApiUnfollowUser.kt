/*
 * Asks the backend to remove a follow from one user to another, and returns the server's "ok" flag
 * wrapped in a Result. Both IDs are trimmed and checked before anything is sent.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.unfollowUserRequest(
    currentUserId: String,
    targetUserId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    // runCatching turns failed checks, network errors and the non-2xx error below into a failed
    // Result, so callers never see a thrown exception.
    runCatching {
        val from = currentUserId.trim()
        val to = targetUserId.trim()
        require(from.isNotBlank()) { "Current user ID is empty" }
        require(to.isNotBlank()) { "Target user ID is empty" }
        // The comparison uses trimmed values, so "abc" and " abc " count as the same user and are
        // rejected.
        require(from != to) { "Cannot unfollow self" }
        val payload = JSONObject()
            .put("currentUserID", from)
            .put("targetUserID", to)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/follow/unfollow")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // A missing or blank body parses as an empty object and yields false. A body that is
            // not JSON throws instead, which gives a failed Result.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
