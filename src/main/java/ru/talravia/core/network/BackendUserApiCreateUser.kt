/*
 * Validates the IDs, builds a JSON body and posts it on the IO dispatcher; blank IDs, non-2xx
 * statuses and unparsable replies end as a failed Result rather than being thrown.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Registers the backend user for a new account. Username and email are sent trimmed and
 * lowercased, as updateProfile sends them; a 2xx reply without "ok" yields false.
 */
internal suspend fun BackendUserApi.createUserRequest(
    userId: String,
    email: String,
    username: String,
    displayName: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        val normalizedUsername = username.trim().lowercase()
        require(normalizedUserId.isNotBlank()) { "User ID is empty" }
        require(normalizedUsername.isNotBlank()) { "Username is empty" }
        // Email and display name are not checked, so blank values are sent as empty strings.
        val payload = JSONObject()
            .put("userID", normalizedUserId)
            .put("email", email.trim().lowercase())
            .put("username", normalizedUsername)
            .put("name", displayName.trim())
        val request = Request.Builder()
            .url("${endpoints.apiBaseUrl}/users/create")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // The message carries the status, e.g. "HTTP 409", into the failed Result.
                error("HTTP ${response.code}")
            }
            // A blank body is read as "{}", which gives false rather than a JSON parse error.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
