/*
 * Updates a group chat's image URL by posting to the backend's update-info endpoint. A null URL is
 * sent as an empty string, and a missing chat or user ID fails the Result before any request is
 * made.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun BackendChatsApi.setGroupChatImageRequest(
    chatId: String,
    currentUserId: String,
    imageUrl: String?
): Result<Boolean> = runCatching {
    val safeChatId = chatId.trim()
    val safeUserId = currentUserId.trim()
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(safeUserId.isNotEmpty()) { "Current user ID is empty" }

    // The image URL is sent under both key spellings
    val payload = JSONObject()
        .put("chatID", safeChatId)
        .put("currentUserID", safeUserId)
        .put("imageURL", imageUrl?.trim().orEmpty())
        .put("imageUrl", imageUrl?.trim().orEmpty())

    val request = Request.Builder()
        .url("${endpoints.getApiBaseUrl()}/group-chats/update-info")
        .post(payload.toString().toRequestBody(jsonMediaType))
        .addHeader("Content-Type", "application/json")
        .build()

    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val raw = response.body?.string().orEmpty().ifBlank { "{}" }
        // Without an "ok" key the result is false, even on a 2xx reply.
        JSONObject(raw).optBoolean("ok", false)
    }
}
