/*
 * Sends call details as JSON in a POST to the endpoint path given at construction, appended to
 * api.endpoints.apiBaseUrl, and returns the response's boolean "ok" field inside a Result. All
 * work happens in execute, which makes a blocking, synchronous HTTP call on the calling thread.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendCallsApiSendTerminalSignal(
    private val chatId: String,
    private val callId: String,
    private val callerId: String,
    private val calleeId: String,
    private val callType: String,
    private val channelId: String?,
    private val api: BackendCallsApi,
    private val endpoint: String,
) {
    /**
     * Every failure, whether a blank ID, a network error, a non-2xx status or malformed JSON,
     * becomes a failed Result instead of being thrown.
     */
    fun execute(): Result<Boolean> = runCatching {
        val resolvedChatId = chatId.trim()
        val resolvedCallId = callId.trim()
        require(resolvedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(resolvedCallId.isNotEmpty()) { "Call ID is empty" }

        // requestID reuses the trimmed call ID, and a blank callType is sent as "audio".
        val json = JSONObject()
            .put("chatID", resolvedChatId)
            .put("callID", resolvedCallId)
            .put("requestID", resolvedCallId)
            .put("callerID", callerId.trim())
            .put("calleeID", calleeId.trim())
            .put("callType", callType.trim().ifEmpty { "audio" })
        channelId?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("channelID", it) }

        val request = Request.Builder()
            .url(api.endpoints.apiBaseUrl + endpoint)
            .post(json.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val body = response.body?.string().orEmpty()
                error("HTTP ${response.code}: $body")
            }
            // A 2xx reply with a blank body is read as {} and gives false, while {"ok":true} gives
            // true.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
