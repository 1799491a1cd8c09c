/*
 * Tells the backend that a user has read a chat and returns the server's "ok" flag, wrapped in a
 * Result. Both IDs are trimmed and checked before the POST.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun BackendChatsApi.markChatReadBody(chatId: String, userId: String): Result<Boolean> =
    withContext(Dispatchers.IO) {
        runCatching {
            val normalizedChatId = chatId.trim()
            val normalizedUserId = userId.trim()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val payload =
                JSONObject()
                    .put("chatID", normalizedChatId)
                    .put("userID", normalizedUserId)

            val request =
                Request
                    .Builder()
                    .url("${endpoints.getApiBaseUrl()}/chat/read")
                    .post(payload.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }

                val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                // A 2xx reply with an empty body or without "ok" gives success(false). Callers can
                // therefore tell a failed request, which is a Result failure, apart from a request
                // the server answered without confirming, which is false.
                root.optBoolean("ok", false)
            }
        }
    }
