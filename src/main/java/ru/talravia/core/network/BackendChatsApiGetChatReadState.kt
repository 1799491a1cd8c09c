/*
 * Fetches a user's unread count in a chat, plus whether read receipts are masked, and maps the
 * JSON reply into a ChatReadState. The optional requester ID is included only when it is
 * non-blank, and any failure along the way comes back as a failed Result.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.getChatReadStateRequest(
    chatId: String,
    userId: String,
    requesterUserId: String?
): Result<ChatReadState> =
    runCatching {
        val cId = chatId.trim()
        val uId = userId.trim()
        require(cId.isNotEmpty()) { "Chat ID is empty" }
        require(uId.isNotEmpty()) { "User ID is empty" }
        val payload = JSONObject()
            .put("chatID", cId)
            .put("userID", uId)
        // A null or whitespace-only requester leaves the key out rather than sending an empty
        // string.
        requesterUserId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("requesterUserID", it) }
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/chat/read-state")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val obj = JSONObject(resp.body?.string().orEmpty().ifBlank { "{}" })
            // A missing or negative unread value becomes 0, so -3 is stored as 0.
            ChatReadState(
                unreadCount = obj.optInt("unread", 0).coerceAtLeast(0),
                maskedByReadReceipts = obj.optBoolean("maskedByReadReceipts", false)
            )
        }
    }
