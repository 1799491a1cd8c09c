/*
 * Loads one page of messages in a private chat, using optional cursor fields, and returns them
 * oldest first, wrapped in a Result. Both IDs are trimmed and must not be empty before anything is
 * sent. The reply's "messages" array is converted entry by entry, and entries that are not objects
 * or that toPrivateChatMessage rejects are dropped. The surviving entries are then sorted on the
 * client, so callers do not rely on the order the server sends.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun BackendChatsApi.getPrivateMessagesBody(
    chatId: String,
    userId: String,
    limit: Int,
    beforeMessageId: String?,
    beforeCreated: Long?,
): Result<List<PrivateChatMessage>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val normalizedChatId = chatId.trim()
            val normalizedUserId = userId.trim()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            // The page size is clamped before sending, so a limit of 0 goes out as 1 and a limit
            // of 500 goes out as 100.
            val payload =
                JSONObject()
                    .put("chatID", normalizedChatId)
                    .put("userID", normalizedUserId)
                    .put("limit", limit.coerceIn(1, 100))
            // Each cursor field is added only when it has a usable value. A null or blank message
            // ID, or a null, zero or negative timestamp, leaves that field out of the payload.
            if (!beforeMessageId.isNullOrBlank()) {
                payload.put("beforeMessageID", beforeMessageId.trim())
            }
            if (beforeCreated != null && beforeCreated > 0L) {
                payload.put("beforeCreated", beforeCreated)
            }

            val request =
                Request
                    .Builder()
                    .url("${endpoints.getApiBaseUrl()}/chat/private/messages/list")
                    .post(payload.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }

                val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                val messagesArray = root.optJSONArray("messages")
                val messages = mutableListOf<PrivateChatMessage>()

                if (messagesArray != null) {
                    for (index in 0 until messagesArray.length()) {
                        val item = messagesArray.optJSONObject(index) ?: continue
                        messages.add(item.toPrivateChatMessage() ?: continue)
                    }
                }

                // Messages are ordered by creation time, and the id breaks ties. For example, two
                // messages at 1000 ms with ids "b" and "a" come back as "a" then "b", which keeps
                // the order stable across repeated loads.
                messages.sortedWith(compareBy<PrivateChatMessage> { it.createdAtMs }.thenBy { it.id })
            }
        }
    }
