/*
 * Uploads one media item for an event under a storage key built from the user, event and item
 * position, passing the work to api.uploadSignedMedia. Inputs are trimmed and checked first, and
 * any exception becomes a failed Result.
 */
package ru.talravia.core.network

internal class UploadEventMediaBlock(
    private val userId: String,
    private val eventId: String,
    private val payloadBytes: ByteArray,
    private val contentType: String,
    private val compressed: Boolean,
    private val api: BackendEventsApi,
    private val index: Int,
) {
    suspend operator fun invoke(): Result<String> {
        return runCatching {
            val normalizedUserId = userId.trim()
            val normalizedEventId = eventId.trim()
            if (normalizedUserId.isEmpty()) throw IllegalArgumentException("User ID is empty")
            if (normalizedEventId.isEmpty()) throw IllegalArgumentException("Event ID is empty")
            if (payloadBytes.isEmpty()) throw IllegalArgumentException("Event media payload is empty")

            // The same content type chooses the file extension and is sent with the upload.
            val normalizedContentType = contentType.trim().ifEmpty { "image/jpeg" }
            val objectKey = buildString {
                append("events/")
                append(normalizedUserId)
                append('/')
                append(normalizedEventId)
                append('/')
                // index is zero-based but stored one-based; user "u1", event "e9", index 0 and
                // compressed give events/u1/e9/1-compressed.<ext>.
                append(index + 1)
                if (compressed) {
                    append("-compressed")
                }
                append('.')
                append(api.storageExtensionFor(normalizedContentType))
            }

            api.uploadSignedMedia(
                objectKey,
                payloadBytes,
                normalizedContentType,
            )
        }
    }

}
