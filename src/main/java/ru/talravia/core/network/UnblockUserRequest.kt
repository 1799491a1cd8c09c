/*
 * Asks the backend to lift a block one user placed on another by POSTing both IDs to
 * /users/unblock, and returns the reply's ok flag inside a Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class UnblockUserRequest(
    private val currentUserId: String,
    private val targetUserId: String,
    private val api: BackendUserApi
) {
    suspend operator fun invoke(): Result<Boolean> = runCatching {
        val normalizedCurrentUserId = currentUserId.trim()
        val normalizedTargetUserId = targetUserId.trim()
        require(normalizedCurrentUserId.isNotEmpty()) { "Current user ID is empty" }
        require(normalizedTargetUserId.isNotEmpty()) { "Target user ID is empty" }
        // The comparison runs on the trimmed IDs, so "u1" and " u1 " count as the same user and
        // fail here.
        require(normalizedCurrentUserId != normalizedTargetUserId) { "Cannot unblock self" }

        val body = JSONObject()
            .put("currentUserID", normalizedCurrentUserId)
            .put("targetUserID", normalizedTargetUserId)

        val req = Request.Builder()
            .url(api.endpoints.apiBaseUrl + "/users/unblock")
            .post(body.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val raw = resp.body?.string().orEmpty()
            val json = JSONObject(raw.ifBlank { "{}" })
            // A blank body parses as "{}" and yields false. So a 2xx reply without ok set to true
            // comes back as success(false), not as a failure.
            json.optBoolean("ok", false)
        }
    }
}
