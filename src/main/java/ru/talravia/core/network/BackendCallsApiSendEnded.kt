/*
 * Reports a finished call to the backend by POSTing its chat, call and participant IDs to
 * /calls/end, and returns the server's ok flag. Blank required IDs, network errors, bad JSON and
 * non-2xx statuses all become a failed Result through runCatching.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendCallsApi.sendEnded(chatId: String, callId: String, callerId: String, calleeId: String, callType: String, endedById: String, baseUrl: String): Result<Boolean> =
    runCatching {
        val cleanChatId = chatId.trim()
        val cleanCallId = callId.trim()
        // Only the chat and call IDs are required; the caller, callee and endedBy IDs are trimmed
        // and sent even if empty.
        require(cleanChatId.isNotEmpty()) { "Chat ID is empty" }
        require(cleanCallId.isNotEmpty()) { "Call ID is empty" }

        // A blank callType falls back to "audio" but keeps its case, and requestID repeats the
        // call ID.
        val body = JSONObject()
            .put("chatID", cleanChatId)
            .put("callID", cleanCallId)
            .put("requestID", cleanCallId)
            .put("callerID", callerId.trim())
            .put("calleeID", calleeId.trim())
            .put("callType", callType.trim().ifEmpty { "audio" })
            .put("endedByID", endedById.trim())

        val request = Request.Builder()
            .url("$baseUrl/calls/end")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            // A blank 2xx body counts as ok = false.
            JSONObject(raw.ifBlank { "{}" }).optBoolean("ok", false)
        }
    }
