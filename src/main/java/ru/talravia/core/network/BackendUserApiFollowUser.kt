package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The server decides the outcome: a direct follow, a pending request for a closed profile, or
 * nothing when the target blocked the follower. Each flag missing from the reply counts as false.
 */
internal suspend fun BackendUserApi.followUserRequest(
    currentUserId: String,
    targetUserId: String
): Result<FollowActionResult> = withContext(Dispatchers.IO) {
    runCatching {
        val from = currentUserId.trim()
        val to = targetUserId.trim()
        require(from.isNotBlank()) { "Current user ID is empty" }
        require(to.isNotBlank()) { "Target user ID is empty" }
        // Self-follow is rejected locally, so no request is sent for it.
        require(from != to) { "Cannot follow self" }
        val payload = JSONObject()
            .put("currentUserID", from)
            .put("targetUserID", to)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/follow")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            FollowActionResult(
                success = json.optBoolean("ok", false),
                following = json.optBoolean("following", false),
                requested = json.optBoolean("requested", false),
                blocked = json.optBoolean("blocked", false),
            )
        }
    }
}
