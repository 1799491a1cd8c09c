/*
 * Posts the trimmed stream and host IDs as JSON to /live/heartbeat on the blocking OkHttp client.
 * It returns the server's ok flag, with every exception captured in the Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendLiveApi.heartbeatRequest(streamId: String, hostUserId: String): Result<Boolean> = runCatching {
    val payload = JSONObject()
        .put("streamID", streamId.trim())
        .put("hostUserID", hostUserId.trim())
    val request = Request.Builder()
        .url(endpoints.apiBaseUrl + "/live/heartbeat")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            // A non-success status throws, so the caller gets a failure carrying the code and
            // error-body suffix.
            throw IllegalStateException("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
        }
        val body = response.body?.string().orEmpty().ifBlank { "{}" }
        // An empty reply or one without ok counts as true.
        JSONObject(body).optBoolean("ok", true)
    }
}
