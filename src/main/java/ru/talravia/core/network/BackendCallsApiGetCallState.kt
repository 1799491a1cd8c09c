package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * POST /calls/state/get for the chat. The reply's "state" object is read by toCallSignalState; a
 * blank chat ID, a non-2xx status or a reply with no state (or a state without a chat ID) fails
 * the Result.
 */
internal suspend fun BackendCallsApi.getCallState(chatId: String, baseUrl: String): Result<CallSignalState> =
    runCatching {
        val cleanChatId = chatId.trim()
        require(cleanChatId.isNotEmpty()) { "Chat ID is empty" }

        val body = JSONObject().put("chatID", cleanChatId)

        val request = Request.Builder()
            .url("$baseUrl/calls/state/get")
            .post(body.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}: $raw")
            JSONObject(raw.ifBlank { "{}" }).optJSONObject("state")?.toCallSignalState()
                ?: error("No call state for chat $cleanChatId")
        }
    }
