/*
 * Deletes a group chat for a user by POSTing the trimmed chat and user IDs on the IO dispatcher.
 * Bad input, network errors and non-2xx statuses all come back as a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

suspend fun BackendChatsApi.deleteGroupChatBody(
    chatId: String,
    currentUserId: String
): Result<Boolean> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedCurrentUserId = currentUserId.trim()
        // Empty IDs fail before any request is built.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedCurrentUserId.isNotEmpty()) { "User ID is empty" }

        val body = JSONObject()
            .put("chatID", normalizedChatId)
            .put("currentUserID", normalizedCurrentUserId)
            .toString()
        val request = Request.Builder()
            .url("${endpoints.getApiBaseUrl()}/group-chats/delete")
            .post(body.toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Error statuses throw inside runCatching; a 403, for example, gives a failure
                // with the message "HTTP 403".
                error("HTTP ${response.code}")
            }
            val json = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
            // Success needs an explicit "ok": true. A 2xx reply with a blank body gives false, not
            // a failure.
            json.optBoolean("ok", false)
        }
    }
}
