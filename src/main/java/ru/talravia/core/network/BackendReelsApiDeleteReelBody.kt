/*
 * Asks the backend to delete one reel for the given user with a JSON POST, and reports whether the
 * server confirmed the deletion.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendReelsApi.deleteReelBody(
    reelId: String,
    userId: String,
): Result<Boolean> = runCatching {
    val id = reelId.trim()
    val user = userId.trim()
    // Blank IDs fail before any request is made, and runCatching turns the require error into a
    // failed Result.
    require(id.isNotEmpty()) { "Reel ID is empty" }
    require(user.isNotEmpty()) { "User ID is empty" }

    val body = JSONObject().put("userID", user)
    val request = Request.Builder()
        .url("${endpoints.apiBaseUrl}/api/reels/$id/delete")
        .post(body.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code}")
        }
        val rawBody = response.body?.string().orEmpty().ifBlank { "{}" }
        val json = JSONObject(rawBody)
        // The result is true only when both ok and deleted are true. A missing key or an empty
        // body, which is read as {}, gives false rather than an error.
        json.optBoolean("ok", false) && json.optBoolean("deleted", false)
    }
}
