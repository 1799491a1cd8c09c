/*
 * Reads the current typing state of each participant in a chat. The result is a map from user ID
 * to ChatTypingState, wrapped in a Result. The chat ID is trimmed and posted as JSON. Each key of
 * the reply's "typing" object becomes one map entry. A missing "typing" object, or an empty body,
 * gives an empty map rather than a failure.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun BackendChatsApi.getTypingStateBody(chatId: String): Result<LinkedHashMap<String, ChatTypingState>> =
    withContext(Dispatchers.IO) {
        runCatching {
            val normalizedChatId = chatId.trim()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }

            val payload =
                JSONObject()
                    .put("chatID", normalizedChatId)

            val request =
                Request
                    .Builder()
                    .url("${endpoints.getApiBaseUrl()}/chat/typing/get")
                    .post(payload.toString().toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }

                val root = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                val typingObject = root.optJSONObject("typing")
                val result = LinkedHashMap<String, ChatTypingState>()

                if (typingObject != null) {
                    val keys = typingObject.keys()
                    while (keys.hasNext()) {
                        val rawKey = keys.next()
                        // Keys are trimmed and blank keys are skipped. Two raw keys that differ
                        // only in whitespace fall into one entry, and the one iterated later
                        // overwrites the earlier one.
                        val userId = rawKey.trim()
                        if (userId.isEmpty()) continue
                        // The lookup uses the untrimmed key, because the trimmed form may not
                        // exist in the JSON object.
                        val rowObject = typingObject.optJSONObject(rawKey)
                        // Users without a readable state are reported as not typing
                        result[userId] = rowObject?.toChatTypingState() ?: ChatTypingState(false, 0L)
                    }
                }

                result
            }
        }
    }
