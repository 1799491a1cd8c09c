/*
 * Asks the backend to delete a private chat for a user and returns the reply's ok flag wrapped in
 * a Result. Blank IDs fail before any request is sent.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun BackendChatsApi.deletePrivateChatRequest(chatId: String, userId: String): Result<Boolean> =
    runCatching {
        val cId = chatId.trim()
        val uId = userId.trim()
        require(cId.isNotEmpty()) { "Chat ID is empty" }
        require(uId.isNotEmpty()) { "User ID is empty" }
        val payload = JSONObject()
            .put("chatID", cId)
            .put("userID", uId)
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/chat/private/delete")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            // A blank body becomes {}, which gives false. A body that isn't a JSON object makes
            // JSONObject throw, and runCatching turns that into a failure.
            val body = resp.body?.string().orEmpty().ifBlank { "{}" }
            JSONObject(body).optBoolean("ok", false)
        }
    }
