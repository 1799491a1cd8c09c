/*
 * Sends a text message to a group chat by trimming and validating the inputs, building a JSON
 * payload and POSTing it to the backend's group-chats send endpoint through the shared OkHttp
 * client. The request runs with OkHttp's blocking execute(), so invoke returns only after the
 * response is read. Any validation, HTTP or JSON failure ends up as a failed Result through
 * runCatching. On success the Result holds the response's "ok" flag.
 */
package ru.talravia.core.network

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import ru.talravia.app.ParsedReplyPayload

class GroupTextMessageSender(
    private val chatId: String,
    private val senderId: String,
    private val text: String,
    private val usersIds: List<String>,
    private val chatName: String?,
    private val forwardedFromType: String?,
    private val forwardedFromId: String?,
    private val forwardedFromName: String?,
    private val forwardedFromVerified: Boolean?,
    private val replyTo: ParsedReplyPayload?,
    private val api: BackendChatsApi,
) {
    operator fun invoke(scope: CoroutineScope): Result<Boolean> = runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedSenderId = senderId.trim()
        val normalizedText = text.trim()
        // Blank and duplicate entries are dropped after trimming, e.g. [" a", "a ", "", "b"]
        // becomes ["a", "b"], so a list of only blanks fails the check below.
        val normalizedUserIds = usersIds.map(String::trim).filter { it.isNotEmpty() }.distinct()

        // A failed require throws IllegalArgumentException, which runCatching turns into a failure
        // before any request is built.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedSenderId.isNotEmpty()) { "Sender ID is empty" }
        require(normalizedText.isNotEmpty()) { "Text is empty" }
        require(normalizedUserIds.isNotEmpty()) { "Users IDs are empty" }

        // One timestamp feeds the message ID and both the created and updated fields, so they stay
        // equal.
        val nowMs = System.currentTimeMillis()
        val messageId = buildMessageId(nowMs)
        val payload = JSONObject()
            .put("chatID", normalizedChatId)
            .put("chatName", chatName?.trim().orEmpty())
            .put("messageID", messageId)
            .put("senderID", normalizedSenderId)
            .put("usersIDs", JSONArray(normalizedUserIds))
            .put("type", "text")
            .put("text", normalizedText)
            .put("created", nowMs)
            .put("updated", nowMs)
        // Forwarding info is only sent when both the source type and source ID are present.
        val normalizedForwardedType = forwardedFromType?.trim()?.lowercase().orEmpty()
        // The type is also lowercased, so " User " is sent as "user".
        val normalizedForwardedId = forwardedFromId?.trim().orEmpty()
        if (normalizedForwardedType.isNotEmpty() && normalizedForwardedId.isNotEmpty()) {
            payload.put("forwardedFromType", normalizedForwardedType)
            payload.put("forwardedFromID", normalizedForwardedId)
            forwardedFromName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                payload.put("forwardedFromName", it)
            }
            forwardedFromVerified?.let { payload.put("forwardedFromVerified", it) }
        }
        // Reply data is written onto the same payload object through putReplyTo.
        replyTo?.let { payload.putReplyTo(it) }

        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/group-chats/send")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // A non-2xx status fails with an IllegalStateException such as "HTTP 500" and
                // never reads the body.
                error("HTTP ${response.code}")
            }

            val body = response.body?.string().orEmpty()
            // JSONObject throws on an empty string, so a blank body is parsed as "{}" and yields
            // false rather than an exception.
            val payloadBody = if (body.isBlank()) "{}" else body
            JSONObject(payloadBody).optBoolean("ok", false)
        }
    }
}
