/*
 * Asks the backend to deliver a call invitation by POSTing the caller, callee, channel and call
 * type to /calls/invite, and maps the JSON reply to a CallInviteResult. Blank required IDs or
 * network errors give a failed Result. An HTTP error status still gives a successful Result, with
 * ok set to false.
 */
package ru.talravia.core.network

import kotlin.ranges.coerceAtLeast
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendCallsApi.sendInvite(callId: String, callerId: String, calleeId: String, callerName: String, chatId: String, channelId: String, callType: String, baseUrl: String): Result<CallInviteResult> =
    runCatching {
        val cleanCallId = callId.trim()
        val cleanCallerId = callerId.trim()
        val cleanCalleeId = calleeId.trim()
        // A blank caller name becomes "TALRAVIA". The call type is lowercased, and a blank one
        // means "audio", e.g. " Video " becomes "video".
        val cleanCallerName = callerName.trim().ifEmpty { "TALRAVIA" }
        val cleanChatId = chatId.trim()
        val cleanChannelId = channelId.trim()
        val cleanCallType = callType.trim().lowercase()
            .ifEmpty { "audio" }

        require(cleanCallId.isNotEmpty()) { "Call ID is empty" }
        require(cleanCallerId.isNotEmpty()) { "Caller ID is empty" }
        require(cleanCalleeId.isNotEmpty()) { "Callee ID is empty" }
        require(cleanChannelId.isNotEmpty()) { "Channel ID is empty" }

        val body = JSONObject()
            .put("callID", cleanCallId)
            .put("callerID", cleanCallerId)
            .put("calleeID", cleanCalleeId)
            .put("callerName", cleanCallerName)
            .put("channelID", cleanChannelId)
            .put("callType", cleanCallType)

        // Unlike the other call endpoints, a blank chat ID is left out instead of being sent
        // empty.
        if (cleanChatId.isNotEmpty()) {
            body.put("chatID", cleanChatId)
        }

        val request = Request.Builder()
            .url("$baseUrl/calls/invite")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // The reply is parsed before the status check so that error replies can supply reason
            // and error. A non-JSON body throws here and fails the Result, even on an HTTP error.
            val json = JSONObject(raw.ifBlank { "{}" })

            if (!response.isSuccessful) {
                return@use CallInviteResult(
                    ok = false,
                    sent = 0,
                    skipped = null,
                    reason = json.optString("reason").trim().ifEmpty { null },
                    error = json.optString("error").trim().ifEmpty { "HTTP ${response.code}" },
                )
            }

            // A missing ok defaults to true, a negative sent is clamped to 0 (-3 becomes 0), and a
            // blank skipped, reason or error becomes null.
            CallInviteResult(
                ok = json.optBoolean("ok", true),
                sent = json.optInt("sent", 0).coerceAtLeast(0),
                skipped = json.optString("skipped").trim().ifEmpty { null },
                reason = json.optString("reason").trim().ifEmpty { null },
                error = json.optString("error").trim().ifEmpty { null },
            )
        }
    }
