package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /calls/rtc-token with the channel, the Agora uid, the role and, when known, the call ID.
 * Fails the Result on a blank channel ID, a non-2xx status or a reply without a "token"; a reply
 * without "uid" keeps the uid that was asked for.
 */
internal suspend fun BackendCallsApi.getRtcToken(channelId: String, uid: Int, baseUrl: String, role: String, callId: String?): Result<AgoraRtcTokenPayload> =
    runCatching {
        val cleanChannelId = channelId.trim()
        require(cleanChannelId.isNotEmpty()) { "Channel ID is empty" }

        // A blank role is sent as "publisher", and the call ID only when it is non-blank.
        val body = JSONObject()
            .put("channelID", cleanChannelId)
            .put("uid", uid)
            .put("role", role.trim().ifEmpty { "publisher" })
        callId?.trim()?.takeIf { it.isNotEmpty() }?.let { body.put("callID", it) }

        val request = Request.Builder()
            .url("$baseUrl/calls/rtc-token")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            val json = JSONObject(raw.ifBlank { "{}" })
            val token = json.optString("token").trim()
            check(token.isNotEmpty()) { "RTC token is empty" }
            AgoraRtcTokenPayload(
                token = token,
                appId = json.optString("appId").trim().ifEmpty { null },
                channel = json.optString("channel").trim().ifEmpty { null },
                uid = json.optInt("uid", uid),
            )
        }
    }
