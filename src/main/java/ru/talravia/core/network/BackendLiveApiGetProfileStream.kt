/*
 * Fetches the stream on a host's profile for the current user. It posts both trimmed IDs as JSON
 * to /live/profile/get, runs the call on the blocking OkHttp client, and reads the response's
 * stream object.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendLiveApi.getProfileStreamRequest(hostUserId: String, currentUserId: String): Result<LiveStream?> = runCatching {
    val payload = JSONObject()
        .put("hostUserID", hostUserId.trim())
        .put("currentUserID", currentUserId.trim())
    val request = Request.Builder()
        .url(endpoints.apiBaseUrl + "/live/profile/get")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            // Any non-success status, including 404, fails the Result with the code and an
            // error-body suffix.
            throw IllegalStateException("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
        }
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        // optJSONObject gives null when stream is absent or not an object, and that null goes
        // straight to toLiveStream.
        JSONObject(body).optJSONObject("stream").toLiveStream()
    }
}
