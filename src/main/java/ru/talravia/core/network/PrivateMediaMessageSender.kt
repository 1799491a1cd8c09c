/*
 * Sends a one-to-one chat message of any type to the backend's private-chat send endpoint. The
 * four required identifiers are trimmed and validated, and the payload is built from them. Each
 * optional part (sender name, forwarding, media URLs, document, location, linked event, story or
 * post) is added only when it is still non-empty after trimming or falls in its accepted range.
 * The call blocks on OkHttp's execute(). A non-2xx status or a false "ok" flag throws the
 * exception from api.parsePrivateChatSendException, which runCatching turns into a failed Result.
 * Otherwise the Result is always true.
 */
package ru.talravia.core.network

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class PrivateMediaMessageSender(
    private val chatId: String,
    private val senderId: String,
    private val recipientId: String,
    private val type: String,
    private val text: String?,
    private val senderUsername: String?,
    private val forwardedFromType: String?,
    private val forwardedFromId: String?,
    private val forwardedFromName: String?,
    private val forwardedFromVerified: Boolean?,
    private val imageUrl: String?,
    private val videoUrl: String?,
    private val audioUrl: String?,
    private val audioDurationSec: Double?,
    private val mediaUrls: List<String>,
    private val documentUrl: String?,
    private val documentName: String?,
    private val documentMimeType: String?,
    private val documentSizeBytes: Long?,
    private val locationLatitude: String?,
    private val locationLongitude: String?,
    private val locationName: String?,
    private val eventId: String?,
    private val storyId: String?,
    private val postId: String?,
    private val api: BackendChatsApi,
) {
    operator fun invoke(scope: CoroutineScope): Result<Boolean> = runCatching {
        val normalizedChatId = chatId.trim()
        val normalizedSenderId = senderId.trim()
        val normalizedRecipientId = recipientId.trim()
        val normalizedType = type.trim()

        // Any failed require becomes a failed Result before a request is built.
        require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
        require(normalizedSenderId.isNotEmpty()) { "Sender ID is empty" }
        require(normalizedRecipientId.isNotEmpty()) { "Recipient ID is empty" }
        require(normalizedType.isNotEmpty()) { "Message type is empty" }

        val nowMs = System.currentTimeMillis()
        // One timestamp feeds the message ID and both the created and updated fields.
        val messageId = buildMessageId(nowMs)
        val payload = JSONObject()
            .put("chatID", normalizedChatId)
            .put("messageID", messageId)
            .put("senderID", normalizedSenderId)
            .put("recipientID", normalizedRecipientId)
            .put("created", nowMs)
            .put("updated", nowMs)
            .put("type", normalizedType)
            .put("text", text)

        // Blankness is checked before trimming, and the trimmed value is what gets sent, e.g. "
        // bob " becomes "bob".
        senderUsername?.takeIf { it.isNotBlank() }?.let { payload.put("senderUsername", it.trim()) }

        // Forwarding info is only sent when both the source type and source ID are present.
        val normalizedForwardedType = forwardedFromType?.trim()?.lowercase().orEmpty()
        val normalizedForwardedId = forwardedFromId?.trim().orEmpty()
        if (normalizedForwardedType.isNotEmpty() && normalizedForwardedId.isNotEmpty()) {
            payload.put("forwardedFromType", normalizedForwardedType)
            payload.put("forwardedFromID", normalizedForwardedId)
            forwardedFromName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                payload.put("forwardedFromName", it)
            }
            forwardedFromVerified?.let { payload.put("forwardedFromVerified", it) }
        }

        imageUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("imageURL", it) }
        videoUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("videoURL", it) }
        audioUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("audioURL", it) }
        // Only a positive duration is sent, so 0.0 and negative values are left out.
        if (audioDurationSec != null && audioDurationSec > 0.0) {
            payload.put("audioDuration", audioDurationSec)
        }
        // Same cleanup as the user list elsewhere: [" x", "x", ""] becomes ["x"], and the key is
        // omitted when nothing remains.
        val normalizedMediaUrls = mediaUrls.map(String::trim).filter { it.isNotEmpty() }.distinct()
        if (normalizedMediaUrls.isNotEmpty()) {
            payload.put("mediaURLs", JSONArray(normalizedMediaUrls))
        }

        documentUrl?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("documentURL", it) }
        documentName?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("documentName", it) }
        documentMimeType?.trim()?.takeIf { it.isNotEmpty() }?.let {
            payload.put("documentMimeType", it)
        }
        // Zero is accepted as a size, so an empty document still reports 0, while negative sizes
        // are dropped.
        if (documentSizeBytes != null && documentSizeBytes >= 0L) {
            payload.put("documentSizeBytes", documentSizeBytes)
        }

        // Coordinates go through normalizeLocationCoordinate. A location object is attached only
        // when both results are non-null and non-empty, and the optional name is nested inside it
        // rather than placed at the top level.
        val normalizedLatitude = normalizeLocationCoordinate(locationLatitude)
        val normalizedLongitude = normalizeLocationCoordinate(locationLongitude)
        if (!normalizedLatitude.isNullOrEmpty() && !normalizedLongitude.isNullOrEmpty()) {
            val locationPayload = JSONObject()
                .put("latitude", normalizedLatitude)
                .put("longitude", normalizedLongitude)
            locationName?.trim()?.takeIf { it.isNotEmpty() }?.let {
                locationPayload.put("name", it)
            }
            payload.put("location", locationPayload)
        }

        // Each linked ID is added independently, so several can be sent together.
        eventId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("eventID", it) }
        storyId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("storyID", it) }
        postId?.trim()?.takeIf { it.isNotEmpty() }?.let { payload.put("postID", it) }

        val request = Request.Builder()
            .url("${api.endpoints.apiBaseUrl}/chat/private/send")
            .post(payload.toString().toRequestBody(api.jsonMediaType))
            .addHeader("Content-Type", "application/json")
            .build()

        api.client.newCall(request).execute().use { response ->
            val responseBody = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw api.parsePrivateChatSendException(response.code, responseBody)
            }

            val normalizedBody = if (responseBody.isBlank()) "{}" else responseBody
            // A success status with a missing or false "ok" flag also throws, and it passes the
            // raw body, not the "{}" substitute.
            if (!JSONObject(normalizedBody).optBoolean("ok", false)) {
                throw api.parsePrivateChatSendException(response.code, responseBody)
            }
        }

        // This is reached only after both checks pass.
        true
    }
}
