/*
 * Clears one user's reaction on a chat message by POSTing the three trimmed IDs plus clear = true
 * on the IO dispatcher. Bad input, network errors, error statuses and unparsable replies all come
 * back as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

suspend fun BackendChatsApi.clearMessageReactionBody(
    chatId: String,
    messageId: String,
    userId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedMessageId = messageId.trim()
        val normalizedUserId = userId.trim()
        // Blank IDs throw an IllegalArgumentException here, before any request is built.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedMessageId.isNotEmpty()) { "Message ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

        val body = JSONObject()
            .put("chatID", normalizedChatId)
            .put("messageID", normalizedMessageId)
            .put("userID", normalizedUserId)
            .put("clear", true)
            .toString()
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/chat/message/reaction")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Any non-2xx status becomes a failed Result whose message carries the code, such
                // as "HTTP 404".
                error("HTTP ${response.code}")
            }
            val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            // A 2xx reply without an "ok" field, or with a blank body, yields success(false)
            // rather than a failure.
            json.optBoolean("ok", false)
        }
    }
}
