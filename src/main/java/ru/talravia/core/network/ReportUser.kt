/*
 * Submits one user's report of another, validating both IDs and posting them with an optional
 * reason on the IO dispatcher. Validation errors, HTTP failures and parse errors all surface as a
 * failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.reportUserRequest(
    currentUserId: String,
    targetUserId: String,
    reason: String?,
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val currentId = currentUserId.trim()
        val targetId = targetUserId.trim()
        if (currentId.isEmpty()) throw IllegalArgumentException("Current user ID is empty")
        if (targetId.isEmpty()) throw IllegalArgumentException("Target user ID is empty")
        // The IDs are compared after trimming, so " u1" reporting "u1 " is rejected as a
        // self-report.
        if (currentId == targetId) throw IllegalArgumentException("Cannot report self")

        val body = JSONObject()
            .put("currentUserID", currentId)
            .put("targetUserID", targetId)
            .apply {
                // A null or whitespace-only reason leaves the key out of the body.
                reason?.trim()?.takeIf(String::isNotEmpty)?.let { put("reason", it) }
            }

        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/users/report")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("HTTP ${response.code}")
            val payload = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            // Success needs both flags to be true, and a blank body yields false rather than a
            // failure.
            payload.optBoolean("ok", false) && payload.optBoolean("reported", false)
        }
    }
}
