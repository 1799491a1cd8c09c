/*
 * Files a report against a channel on behalf of the current user and returns whether the backend
 * accepted it. The request runs on the IO dispatcher. Blank IDs, non-2xx statuses and malformed
 * JSON surface as a failed Result, while a well-formed reply without ok=true yields a successful
 * false.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.reportChannelBody(
    chatId: String,
    currentUserId: String,
    reason: String?,
): Result<Boolean> =
    withContext(Dispatchers.IO) {
        runCatching {
            val normalizedChatId = chatId.trim()
            val normalizedUserId = currentUserId.trim()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedUserId.isNotEmpty()) { "Current user ID is empty" }

            val body =
                JSONObject()
                    .put("chatID", normalizedChatId)
                    .put("currentUserID", normalizedUserId)
                    .apply {
                        // The reason is optional: null, empty or whitespace-only text leaves the
                        // reason key out of the body entirely instead of sending an empty string.
                        val normalizedReason = reason?.trim().orEmpty()
                        if (normalizedReason.isNotEmpty()) {
                            put("reason", normalizedReason)
                        }
                    }
                    .toString()

            val request =
                Request.Builder()
                    .url("${endpoints.getApiBaseUrl()}/group-chats/report")
                    .post(body.toRequestBody(jsonMediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    error("HTTP ${response.code}")
                }
                val root =
                    JSONObject(
                        response.body?.string().orEmpty().ifBlank { "{}" },
                    )
                // Unlike the channel-open call, ok=false raises no error here, so callers must
                // check the boolean as well as the Result. A blank body reads as {} and gives
                // false.
                root.optBoolean("ok", false)
            }
        }
    }
