/*
 * Ends a live stream by posting the trimmed stream and host IDs as JSON to /live/end. The call
 * blocks on the OkHttp client, and runCatching turns any thrown exception into a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendLiveApi.endLiveRequest(streamId: String, hostUserId: String): Result<Boolean> = runCatching {
    val payload = JSONObject()
        .put("streamID", streamId.trim())
        .put("hostUserID", hostUserId.trim())
    val request = Request.Builder()
        .url(endpoints.apiBaseUrl + "/live/end")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            // A non-success status fails with the code and the suffix toResponseErrorSuffix builds
            // from the error body.
            throw IllegalStateException("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
        }
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        // A blank body parses as {}, so a missing ok field counts as true.
        JSONObject(body).optBoolean("ok", true)
    }
}
