/*
 * Looks up one live stream by ID on /live/get. It posts the trimmed stream ID and an optional
 * current user ID, and parses the stream object from the reply.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendLiveApi.getStreamRequest(streamId: String, currentUserId: String?): Result<LiveStream?> = runCatching {
    val payload = JSONObject()
        .put("streamID", streamId.trim())
    // A null or whitespace-only user ID is left out of the payload instead of being sent as an
    // empty string.
    currentUserId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("currentUserID", it) }
    val request = Request.Builder()
        .url(endpoints.apiBaseUrl + "/live/get")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        // An unknown stream comes back as 404 and is reported as no stream.
        if (response.code == 404) return@runCatching null
        // The 404 check must run first, since 404 is not successful and would otherwise throw.
        // Returning from runCatching yields a successful null.
        if (!response.isSuccessful) {
            throw IllegalStateException("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
        }
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        // A blank body becomes {}, so a missing stream reaches toLiveStream as null.
        JSONObject(body).optJSONObject("stream").toLiveStream()
    }
}
