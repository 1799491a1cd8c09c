/*
 * Submits edited text for an existing message, optionally with reply data, and returns the
 * server's ok flag inside a Result. Inputs are trimmed and validated first, so whitespace-only
 * text fails without a network call. HTTP errors and malformed replies also become failures.
 */
package ru.talravia.core.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ru.talravia.app.ParsedReplyPayload

internal suspend fun BackendChatsApi.editMessageRequest(
    chatId: String,
    messageId: String,
    userId: String,
    text: String,
    replyTo: ParsedReplyPayload? = null,
): Result<Boolean> =
    runCatching {
        val cId = chatId.trim()
        val mId = messageId.trim()
        val uId = userId.trim()
        val clean = text.trim()
        require(cId.isNotEmpty()) { "Chat ID is empty" }
        require(mId.isNotEmpty()) { "Message ID is empty" }
        require(uId.isNotEmpty()) { "User ID is empty" }
        require(clean.isNotEmpty()) { "Text is empty" }
        val payload = JSONObject()
            .put("chatID", cId)
            .put("messageID", mId)
            .put("userID", uId)
            .put("text", clean)
        // Reply fields are written only when replyTo is given; otherwise the payload carries just
        // the four required keys.
        replyTo?.let { payload.putReplyTo(it) }
        val req = Request.Builder()
            .url("${endpoints.apiBaseUrl}/chat/message/edit")
            .post(payload.toString().toRequestBody(jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        // use closes the response even when the status check throws.
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw IllegalStateException("HTTP ${resp.code}")
            val obj = JSONObject(resp.body?.string().orEmpty().ifBlank { "{}" })
            obj.optBoolean("ok", false)
        }
    }
