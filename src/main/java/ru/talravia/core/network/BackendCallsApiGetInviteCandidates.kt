/*
 * Asks the backend which users a caller may invite into a call and parses the reply into a list,
 * with every thrown error turned into a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /calls/invite-candidates for the caller. Entries of the reply's "candidates" array that
 * toCallInviteCandidate rejects are skipped; a blank or missing array gives an empty list.
 */
internal suspend fun BackendCallsApi.getInviteCandidates(callerId: String, baseUrl: String): Result<List<CallInviteCandidate>> =
    runCatching {
        val cleanCallerId = callerId.trim()
        // A blank caller ID fails the Result before any request is made.
        require(cleanCallerId.isNotEmpty()) { "Caller ID is empty" }

        val body = JSONObject().put("callerID", cleanCallerId)

        val request = Request.Builder()
            .url("$baseUrl/calls/invite-candidates")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        // The call runs synchronously, and use closes the response once the body string has been
        // read.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // A non-2xx status throws with the raw body in its message, and runCatching turns that
            // into a failed Result.
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            val array = JSONObject(raw.ifBlank { "{}" }).optJSONArray("candidates")
            val result = mutableListOf<CallInviteCandidate>()
            if (array != null) {
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.toCallInviteCandidate()?.let { result += it }
                }
            }
            result
        }
    }
