/*
 * Posts a user's typing on/off state for a chat to the backend and returns the server's "ok" flag,
 * with the same trim-and-require checks, IO dispatcher and runCatching wrapping as the reaction
 * call.
 */
package ru.talravia.core.network

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.setTypingStateBody(
    chatId: String,
    userId: String,
    isTyping: Boolean
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedUserId = userId.trim()
        // Only the two IDs are checked; isTyping is sent as a JSON boolean as given.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        val payload = JSONObject()
            .put("chatID", normalizedChatId)
            .put("userID", normalizedUserId)
            .put("isTyping", isTyping)

        val request = Request.Builder()
            .url(endpoints.getApiBaseUrl() + "/chat/typing/set")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            // Unlike the reaction call, a missing "ok" field defaults to true, so an empty 2xx
            // reply counts as success.
            JSONObject(body).optBoolean("ok", true)
        }
    }
}
