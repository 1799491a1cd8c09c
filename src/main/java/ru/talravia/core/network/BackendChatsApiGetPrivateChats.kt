/*
 * Fetches the private chat previews for one user from the backend and returns them newest first,
 * wrapped in a Result. The trimmed user ID is posted as JSON on the IO dispatcher. The "chats"
 * array in the reply is converted entry by entry, and entries that are not objects or that
 * toPrivateChatPreview rejects are left out rather than failing the call.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun BackendChatsApi.getPrivateChatsBody(userId: String): Result<List<PrivateChatPreview>> =
    withContext(Dispatchers.IO) {
        // Failed require checks, I/O errors, non-2xx replies and malformed JSON all become
        // Result.failure instead of being thrown to the caller.
        runCatching {
            val normalizedUserId = userId.trim()
            require(normalizedUserId.isNotEmpty()) { "User ID is empty" }

            val payload =
                JSONObject()
                    .put("userID", normalizedUserId)

            val request =
                Request
                    .Builder()
                    .url("${endpoints.getApiBaseUrl()}/chat/private/list-basic")
                    .post(payload.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }

                // A missing or blank body is read as "{}", so it gives an empty list rather than a
                // parse error.
                val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                val chatsArray = root.optJSONArray("chats")
                val chats = mutableListOf<PrivateChatPreview>()

                if (chatsArray != null) {
                    for (index in 0 until chatsArray.length()) {
                        val item = chatsArray.optJSONObject(index) ?: continue
                        chats.add(item.toPrivateChatPreview() ?: continue)
                    }
                }

                // The sort is stable, so timestamps 100, 300, 200 come back as 300, 200, 100, and
                // entries with equal timestamps keep the server's order.
                chats.sortedByDescending { it.timestampMs }
            }
        }
    }
