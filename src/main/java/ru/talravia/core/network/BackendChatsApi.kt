package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BackendChatsApi {
    suspend fun sendGroupMediaMessage(
        chatId: String,
        senderId: String,
        type: String,
        usersIds: List<String>,
        chatName: String?,
        text: String?,
        forwardedFromType: String?,
        forwardedFromId: String?,
        forwardedFromName: String?,
        forwardedFromVerified: Boolean?,
        imageUrl: String?,
        videoUrl: String?,
        audioUrl: String?,
        audioDurationSec: Double?,
        mediaUrls: List<String>,
        documentUrl: String?,
        documentName: String?,
        documentMimeType: String?,
        documentSizeBytes: Long?,
        locationLatitude: String?,
        locationLongitude: String?,
        locationName: String?,
        eventId: String?,
        storyId: String?,
        postId: String?
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The require checks below also fail inside runCatching, so bad input is returned as a
        // failure rather than thrown to the caller.
        runCatching {
            val normalizedChatId = chatId.trim()
            val normalizedSenderId = senderId.trim()
            val normalizedType = type.trim()
            // IDs are trimmed, blanks dropped and duplicates removed, so a list of only blank IDs
            // fails the check below.
            val normalizedUsersIds = usersIds.map(String::trim).filter(String::isNotEmpty).distinct()
            require(normalizedChatId.isNotEmpty()) { "Chat ID is empty" }
            require(normalizedSenderId.isNotEmpty()) { "Sender ID is empty" }
            require(normalizedType.isNotEmpty()) { "Message type is empty" }
            require(normalizedUsersIds.isNotEmpty()) { "Users IDs are empty" }

            // One timestamp feeds the message ID, "created" and "updated", so all three always
            // agree.
            val timestamp = System.currentTimeMillis()
            val messageId = buildMessageId(timestamp)
            val payload = JSONObject()
                .put("chatID", normalizedChatId)
                .put("chatName", chatName?.trim().orEmpty())
                .put("messageID", messageId)
                .put("senderID", normalizedSenderId)
                .put("usersIDs", JSONArray(normalizedUsersIds))
                .put("type", normalizedType)
                .put("text", text)
                .put("created", timestamp)
                .put("updated", timestamp)

            // Forwarding info is only sent when both type and ID are present
            val normalizedForwardedFromType = forwardedFromType?.trim()?.lowercase().orEmpty()
            val normalizedForwardedFromId = forwardedFromId?.trim().orEmpty()
            if (normalizedForwardedFromType.isNotEmpty() && normalizedForwardedFromId.isNotEmpty()) {
                payload.put("forwardedFromType", normalizedForwardedFromType)
                payload.put("forwardedFromID", normalizedForwardedFromId)
                forwardedFromName?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("forwardedFromName", it) }
                forwardedFromVerified?.let { payload.put("forwardedFromVerified", it) }
            }

            imageUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("imageURL", it) }
            videoUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("videoURL", it) }
            audioUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("audioURL", it) }
            // A zero or negative duration is left out entirely.
            audioDurationSec?.takeIf { it > 0.0 }?.let { payload.put("audioDuration", it) }
            // "mediaURLs" is omitted when no non-blank URL remains after trimming and
            // deduplication.
            mediaUrls
                .map(String::trim)
                .filter(String::isNotEmpty)
                .distinct()
                .takeIf(List<String>::isNotEmpty)
                ?.let { payload.put("mediaURLs", JSONArray(it)) }
            documentUrl?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentURL", it) }
            documentName?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentName", it) }
            documentMimeType?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("documentMimeType", it) }
            // Unlike the duration, zero is kept here and only negative sizes are dropped.
            documentSizeBytes?.takeIf { it >= 0L }?.let { payload.put("documentSizeBytes", it) }

            val normalizedLatitude = normalizeLocationCoordinate(locationLatitude)
            val normalizedLongitude = normalizeLocationCoordinate(locationLongitude)
            // Location is sent only when both coordinates survive normalization; otherwise the
            // name is ignored too.
            if (!normalizedLatitude.isNullOrEmpty() && !normalizedLongitude.isNullOrEmpty()) {
                val locationPayload = JSONObject()
                    .put("latitude", normalizedLatitude)
                    .put("longitude", normalizedLongitude)
                locationName?.trim()?.takeIf(String::isNotEmpty)?.let { locationPayload.put("name", it) }
                payload.put("location", locationPayload)
            }

            eventId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("eventID", it) }
            storyId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("storyID", it) }
            postId?.trim()?.takeIf(String::isNotEmpty)?.let { payload.put("postID", it) }

            val request = Request.Builder()
                .url("${endpoints.apiBaseUrl}/group-chats/send")
                .post(payload.toString().toRequestBody(jsonMediaType))
                .addHeader("Content-Type", "application/json")
                .build()

            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                val body = response.body?.string().orEmpty().ifBlank { "{}" }
                // Only an explicit "ok": true in the response counts as success. A blank body
                // becomes "{}" and yields false. A body that is not a JSON object throws, which
                // ends up as a failure.
                JSONObject(body).optBoolean("ok", false)
            }
        }
    }
}
