/*
 * Reports a user's online state and last-seen time with a POST to /users/presence/set. Any 2xx
 * reply gives Result.success(true). Blank IDs, transport errors and other status codes give a
 * failure.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class SetUserPresenceRequest(
    private val userId: String,
    private val isOnline: Boolean,
    private val lastSeenMs: Long,
    private val api: BackendUserApi
) {
    suspend operator fun invoke(): Result<Boolean> = runCatching {
        val normalizedUserId = userId.trim()
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        val body = JSONObject()
            .put("userID", normalizedUserId)
            .put("isOnline", isOnline)
            .put("lastSeenMs", lastSeenMs.coerceAtLeast(0L))

        val req = Request.Builder()
            .url(api.endpoints.apiBaseUrl + "/users/presence/set")
            .post(body.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            true
        }
    }
}
