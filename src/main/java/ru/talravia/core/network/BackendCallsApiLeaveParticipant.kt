/*
 * Tells the backend a user is leaving a call by POSTing JSON to /calls/participants/leave and
 * returns the server's ok flag. Blank IDs, network errors, bad JSON and non-2xx statuses all
 * become a failed Result through runCatching.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendCallsApi.leaveParticipant(callId: String, chatId: String, userId: String, baseUrl: String): Result<Boolean> =
    runCatching {
        val cleanCallId = callId.trim()
        val cleanChatId = chatId.trim()
        val cleanUserId = userId.trim()
        // Chat ID is not checked, so a blank chat ID is sent as an empty string.
        require(cleanCallId.isNotEmpty()) { "Call ID is empty" }
        require(cleanUserId.isNotEmpty()) { "User ID is empty" }

        // requestID repeats the call ID.
        val body = JSONObject()
            .put("callID", cleanCallId)
            .put("requestID", cleanCallId)
            .put("chatID", cleanChatId)
            .put("userID", cleanUserId)

        val request = Request.Builder()
            .url("$baseUrl/calls/participants/leave")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            // A blank 2xx body is parsed as {}, so a missing ok gives false rather than an error.
            JSONObject(raw.ifBlank { "{}" }).optBoolean("ok", false)
        }
    }
