package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /calls/participants/list for the call. Entries of the reply's "participants" array that
 * toCallParticipant rejects are skipped; a blank or missing array gives an empty list.
 */
internal suspend fun BackendCallsApi.getParticipants(callId: String, baseUrl: String): Result<List<CallParticipant>> =
    runCatching {
        val cleanCallId = callId.trim()
        require(cleanCallId.isNotEmpty()) { "Call ID is empty" }

        // Like the other call requests, the call ID also goes out as the request ID.
        val body = JSONObject()
            .put("callID", cleanCallId)
            .put("requestID", cleanCallId)

        val request = Request.Builder()
            .url("$baseUrl/calls/participants/list")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            val array = JSONObject(raw.ifBlank { "{}" }).optJSONArray("participants")
            val result = mutableListOf<CallParticipant>()
            if (array != null) {
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.toCallParticipant()?.let { result += it }
                }
            }
            result
        }
    }
