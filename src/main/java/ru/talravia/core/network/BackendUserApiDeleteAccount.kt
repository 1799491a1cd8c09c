/*
 * Asks the backend to delete one user's account with a single JSON POST run on the IO dispatcher,
 * and returns the reply's "ok" flag.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Success with false means the backend refused the deletion; a failed Result means the request
 * itself failed.
 */
internal suspend fun BackendUserApi.deleteAccountRequest(
    userId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        // Whitespace-only IDs fail here, before any request is built.
        require(normalizedUserId.isNotBlank()) { "User ID is empty" }
        val payload = JSONObject()
            .put("userID", normalizedUserId)
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/delete")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // A blank 2xx body reads as "{}", so it counts as a refusal (false) rather than a
            // parse failure.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
