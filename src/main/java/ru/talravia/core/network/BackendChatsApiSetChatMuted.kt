/*
 * Turns muting of a chat on or off for one user through a backend POST. The Boolean in the Result
 * comes from the reply's "ok" field, and thrown errors are captured by runCatching.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun BackendChatsApi.setChatMutedRequest(
    chatId: String,
    userId: String,
    isMuted: Boolean
): Result<Boolean> = runCatching {
    val safeChatId = chatId.trim()
    val safeUserId = userId.trim()
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(safeUserId.isNotEmpty()) { "User ID is empty" }

    val payload = JSONObject()
        .put("chatID", safeChatId)
        .put("userID", safeUserId)
        .put("isMuted", isMuted)

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/chat/mute/set")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val raw = response.body?.string().orEmpty().ifBlank { "{}" }
        // Only an explicit "ok": true reports success; a missing key gives false.
        JSONObject(raw).optBoolean("ok", false)
    }
}
