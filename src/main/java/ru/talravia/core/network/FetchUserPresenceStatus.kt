/*
 * Requests a user's profile and extracts only its presence status, optionally telling the server
 * who is asking. The request goes out as JSON, a non-2xx status becomes a failed Result, and a
 * reply without a user object yields a successful null.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.fetchUserPresenceStatus(
    userId: String,
    requesterUserId: String?,
): Result<UserPresenceStatus?> {
    return runCatching {
        val rawUserId = userId.trim()
        require(rawUserId.isNotEmpty()) { "User ID is empty" }

        val body =
            JSONObject()
                .put("userID", rawUserId)
                .apply {
                    // The requester field is sent only when the given ID is non-blank after
                    // trimming. A null or whitespace-only value leaves the field out entirely.
                    requesterUserId?.trim()?.takeIf { it.isNotEmpty() }?.let { requesterId ->
                        put("requesterUserID", requesterId)
                    }
                }.toString()

        val request =
            Request
                .Builder()
                .url("${endpoints.apiBaseUrl}/users/profile/get")
                .post(body.toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

        val payload =
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                response.body?.string().orEmpty()
            }

        // A blank body is parsed as {} so that optJSONObject returns null instead of the parse
        // throwing.
        val json = JSONObject(payload.ifBlank { "{}" })
        json.optJSONObject("user")?.toUserPresenceStatus()
    }
}
