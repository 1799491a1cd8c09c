/*
 * Sends a partial call-state update to /calls/state/set and returns the response's boolean "ok"
 * field inside a Result. Only the chat ID is required. Every other field is trimmed and sent only
 * when it is non-blank, so a null or whitespace value leaves that key out of the JSON instead of
 * sending an empty string.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class BackendCallsApiSetCallState(
    private val chatId: String,
    private val requestId: String?,
    private val channelId: String?,
    private val callerId: String?,
    private val calleeId: String?,
    private val status: String?,
    private val callType: String?,
    private val api: BackendCallsApi,
) {
    /**
     * runCatching turns a blank chat ID, a network error, a non-2xx status or a malformed body
     * into a failed Result.
     */
    fun execute(): Result<Boolean> = runCatching {
        val resolvedChatId = chatId.trim()
        require(resolvedChatId.isNotEmpty()) { "Chat ID is empty" }

        val json = JSONObject().put("chatID", resolvedChatId)
        // For example, status " active " with every other optional field null sends only chatID
        // and status "active".
        requestId?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("requestID", it) }
        channelId?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("channelID", it) }
        callerId?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("callerID", it) }
        calleeId?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("calleeID", it) }
        status?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("status", it) }
        callType?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("callType", it) }

        val request = Request.Builder()
            .url(api.endpoints.apiBaseUrl + "/calls/state/set")
            .post(json.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        // use closes the response on every path. A non-2xx reply throws with the status code and
        // the raw body text.
        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val body = response.body?.string().orEmpty()
                error("HTTP ${response.code}: $body")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
