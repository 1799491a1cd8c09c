/*
 * Builds a JSON payload for a private text message, posts it to the backend's private send route
 * through the api's shared client, and reports the outcome as a Result. The chat, sender and
 * recipient IDs and the text are trimmed and must be non-empty. Optional username, forward and
 * reply data are added only when usable. A non-2xx status or a body without ok=true becomes a
 * failed Result carrying an exception built by the api from the status code and raw body.
 */
package ru.talravia.core.network

import java.util.Locale
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ru.talravia.app.ParsedReplyPayload

internal class SendPrivateTextMessage(
    private val chatId: String,
    private val senderId: String,
    private val recipientId: String,
    private val text: String,
    private val senderUsername: String?,
    private val forwardedFromType: String?,
    private val forwardedFromId: String?,
    private val forwardedFromName: String?,
    private val forwardedFromVerified: Boolean?,
    private val replyTo: ParsedReplyPayload?,
    private val api: BackendChatsApi
) {

    /**
     * runCatching captures both the require failures and any exception thrown below, so callers
     * only ever get a Result, and its success value is always true.
     */
    suspend fun send(): Result<Boolean> = runCatching {
        val cid = chatId.trim()
        val sender = senderId.trim()
        val recipient = recipientId.trim()
        val body = text.trim()
        require(cid.isNotEmpty()) { "Chat ID is empty" }
        require(sender.isNotEmpty()) { "Sender ID is empty" }
        require(recipient.isNotEmpty()) { "Recipient ID is empty" }
        require(body.isNotEmpty()) { "Text is empty" }

        // One timestamp is passed to buildMessageId and also fills both created and updated, so a
        // new message starts with equal times.
        val now = System.currentTimeMillis()
        val messageId = buildMessageId(now)
        val json = JSONObject()
            .put("chatID", cid)
            .put("messageID", messageId)
            .put("senderID", sender)
            .put("recipientID", recipient)
            .put("created", now)
            .put("updated", now)
            .put("type", "text")
            .put("text", body)
        // A blank username is omitted. A non-blank one is trimmed, so " x " is sent as "x".
        senderUsername?.takeIf { it.isNotBlank() }?.let {
            json.put("senderUsername", it.trim())
        }
        // Forward info is only sent when both type and id are present
        val fwdType = forwardedFromType?.trim()?.lowercase(Locale.ROOT)
        val fwdId = forwardedFromId?.trim()
        if (!fwdType.isNullOrEmpty() && !fwdId.isNullOrEmpty()) {
            json.put("forwardedFromType", fwdType)
            json.put("forwardedFromID", fwdId)
            // The name and the verified flag are only sent inside forward info. They are dropped
            // whenever the type or the id is missing.
            forwardedFromName?.trim()?.takeIf { it.isNotEmpty() }?.let { json.put("forwardedFromName", it) }
            forwardedFromVerified?.let { json.put("forwardedFromVerified", it) }
        }
        replyTo?.let { json.putReplyTo(it) }

        val request = Request.Builder()
            .url("${api.endpoints.getApiBaseUrl()}/chat/private/send")
            .post(json.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()
        api.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string().orEmpty()
            // The body is read before the status check so that the error parser receives the
            // server's text.
            if (!response.isSuccessful) {
                throw api.parsePrivateChatSendException(response.code, responseBody)
            }
            // A blank 2xx body becomes "{}", so ok defaults to false and the call fails cleanly
            // instead of JSONObject throwing on empty input.
            val payload = responseBody.ifBlank { "{}" }
            val ok = JSONObject(payload).optBoolean("ok", false)
            if (!ok) throw api.parsePrivateChatSendException(response.code, responseBody)
        }
        true
    }
}
