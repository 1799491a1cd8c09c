/*
 * Sends one user's emoji reaction on a chat message to the backend as a JSON POST and returns the
 * server's "ok" flag. Inputs are trimmed and checked before any network call, and the blocking
 * request runs on the IO dispatcher. Any thrown error, whether from validation, a non-2xx status
 * or an unparsable body, becomes a failed Result instead of propagating.
 */
package ru.talravia.core.network

import kotlin.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.setMessageReactionBody(
    chatId: String,
    messageId: String,
    userId: String,
    emoji: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedMessageId = messageId.trim()
        val normalizedUserId = userId.trim()
        val normalizedEmoji = emoji.trim()
        // IDs or an emoji that are empty or only whitespace fail here, so no request is sent for
        // them.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedMessageId.isNotEmpty()) { "Message ID is empty" }
        require(normalizedUserId.isNotEmpty()) { "User ID is empty" }
        require(normalizedEmoji.isNotEmpty()) { "Emoji is empty" }

        val payload = JSONObject()
            .put("chatID", normalizedChatId)
            .put("messageID", normalizedMessageId)
            .put("userID", normalizedUserId)
            .put("emoji", normalizedEmoji)

        val request = Request.Builder()
            .url(endpoints.getApiBaseUrl() + "/chat/message/reaction")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            // An empty body becomes "{}", so a reply without an "ok" field yields false; a body
            // that is not JSON makes JSONObject throw.
            val body = response.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
}
