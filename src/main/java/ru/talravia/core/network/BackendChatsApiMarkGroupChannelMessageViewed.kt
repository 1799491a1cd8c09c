/*
 * Sends a view mark for one group-channel message to the backend and returns the view count the
 * server reports. The blocking OkHttp call runs on the IO dispatcher, and validation, HTTP and
 * JSON failures come back as a failed Result rather than being thrown.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.markGroupChannelMessageViewedBody(
    chatId: String,
    messageId: String,
    userId: String,
): Result<Int> =
    withContext(Dispatchers.IO) {
        runCatching {
            // IDs are trimmed before both the checks and the body, so an ID of only spaces fails
            // here and the server never sees surrounding whitespace.
            val normalizedChatId = chatId.trim()
            val normalizedMessageId = messageId.trim()
            val normalizedUserId = userId.trim()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedMessageId.isNotEmpty()) { "Message ID is empty" }
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val body =
                JSONObject()
                    .put("chatID", normalizedChatId)
                    .put("messageID", normalizedMessageId)
                    .put("userID", normalizedUserId)
                    .toString()

            val request =
                Request.Builder()
                    .url("${endpoints.getApiBaseUrl()}/group-chats/message/view")
                    .post(body.toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // Any non-2xx status becomes an exception carrying just the code, e.g. 404
                    // gives "HTTP 404", which runCatching turns into a failed Result.
                    error("HTTP ${response.code}")
                }
                // A missing or blank body is treated as an empty object, so a successful reply
                // without content yields a count of 0 instead of a parse error.
                val raw = response.body?.string().orEmpty().ifBlank { "{}" }
                // A missing viewsCount becomes 0 and a negative one is clamped, e.g. -3 yields 0.
                JSONObject(raw).optInt("viewsCount", 0).coerceAtLeast(0)
            }
        }
    }
