/*
 * Sets or clears the archived flag of a chat for one user through a backend POST. Success is
 * whatever the reply's "ok" field says, and every failure ends up inside the returned Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun BackendChatsApi.setChatArchivedRequest(
    chatId: String,
    userId: String,
    isArchived: Boolean
): Result<Boolean> = runCatching {
    val safeChatId = chatId.trim()
    val safeUserId = userId.trim()
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(safeUserId.isNotEmpty()) { "User ID is empty" }

    val payload = JSONObject()
        .put("chatID", safeChatId)
        .put("userID", safeUserId)
        .put("isArchived", isArchived)

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/chat/archive/set")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val raw = response.body?.string().orEmpty().ifBlank { "{}" }
        // A blank body, or one without "ok", yields false.
        JSONObject(raw).optBoolean("ok", false)
    }
}
