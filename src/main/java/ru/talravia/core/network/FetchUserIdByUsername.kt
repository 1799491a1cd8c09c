/*
 * Looks up a user ID by username with a single JSON POST. A non-2xx status gives a failed Result,
 * and a successful Result holds null when the server supplies no usable id.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendUserApi.fetchUserIdByUsername(username: String): Result<String?> = runCatching {
    // The username is trimmed and lowercased, so "  Alice " is sent as "alice".
    val normalizedUsername =
        username
            .trim()
            .lowercase()
    require(normalizedUsername.isNotEmpty()) { "Username is empty" }

    val request =
        Request
            .Builder()
            .url("${endpoints.apiBaseUrl}/users/id/get")
            .post(
                JSONObject()
                    .put("username", normalizedUsername)
                    .toString()
                    .toRequestBody(jsonMediaType),
            ).addHeader("Content-Type", "application/json")
            .build()

    val payload =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            response.body?.string().orEmpty()
        }

    // An empty reply body, or an id that is missing or blank, maps to null instead of a failure.
    if (payload.isBlank()) return@runCatching null
    JSONObject(payload)
        .optString("id")
        .takeIf { it.isNotBlank() }
}
