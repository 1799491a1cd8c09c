/*
 * Starts a live broadcast by posting a JSON payload to the backend's live start endpoint on the IO
 * dispatcher, then turns the reply's stream object into a LiveStartResult. Every failure, from a
 * blank host ID to a non-2xx reply or a missing stream object, is caught by runCatching and
 * returned as a failed Result instead of being thrown.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendLiveApi.startLiveRequest(hostUserId: String, hostUsername: String?, title: String?, showOnMap: Boolean, latitude: Double?, longitude: Double?): Result<LiveStartResult> {
    return withContext(Dispatchers.IO) {
        runCatching {
            // The host ID is checked after trimming, so "  " fails here before any network call is
            // made.
            require(hostUserId.trim().isNotEmpty()) { "Host user ID is empty" }

            // A null username or title is sent as an empty string, not left out, and showOnMap
            // picks the surface: "map" or "profile".
            val payload = JSONObject()
                .put("hostUserID", hostUserId.trim())
                .put("hostUsername", hostUsername?.trim().orEmpty())
                .put("title", title?.trim().orEmpty())
                .put("surface", if (showOnMap) "map" else "profile")
                .put("visibility", "public")

            // Map lives need finite coordinates.
            if (showOnMap) {
                // When showOnMap is false, any coordinates passed in are ignored and never sent.
                val safeLatitude = latitude?.takeUnless { it.isNaN() || it.isInfinite() }
                    ?: error("Latitude is required for map live")
                val safeLongitude = longitude?.takeUnless { it.isNaN() || it.isInfinite() }
                    ?: error("Longitude is required for map live")
                payload.put("latitude", safeLatitude)
                payload.put("longitude", safeLongitude)
            }

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/live/start")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}${response.body?.string().toResponseErrorSuffix()}")
                }
                // A blank body is read as "{}", so an empty success reply fails below with "Live
                // stream payload is missing" and not with a JSON parse error.
                val body = response.body?.string().orEmpty().ifBlank { "{}" }
                val streamPayload = JSONObject(body).optJSONObject("stream")
                val stream = streamPayload.toLiveStream()
                    ?: error("Live stream payload is missing")
                LiveStartResult(
                    streamId = stream.id,
                    channelId = stream.channelId.takeIf { it.isNotEmpty() },
                    isActive = stream.isActive,
                    stream = stream
                )
            }
        }
    }
}
