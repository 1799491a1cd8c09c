/*
 * Asks the backend whether a channel username is free by POSTing the trimmed, lowercased name on
 * the IO dispatcher, with any failure returned as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

suspend fun BackendChatsApi.checkChannelLinkAvailabilityBody(
    channelUsername: String
): Result<ChannelLinkAvailability> = withContext(Dispatchers.IO) {
    runCatching {
        // The same normalized name is sent and used as the fallback in the reply, so " MyChan " is
        // both sent and reported as "mychan".
        val username = channelUsername.trim().lowercase()
        val body = JSONObject()
            .put("channelUsername", username)
            .toString()
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/group-chats/channel-link/available")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx status throws inside runCatching, so callers get a failed Result
                // rather than available = false.
                error("HTTP ${response.code}")
            }
            // A blank body parses as an empty object, so availability then defaults to false.
            val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            ChannelLinkAvailability(
                channelUsername = json.optString("channelUsername", username).trim().lowercase(),
                available = json.optBoolean("available", false)
            )
        }
    }
}
