/*
 * Uploads one chat message's media bytes in two steps: it asks signStorageUpload for a signed
 * target for a generated storage path, then PUTs the bytes there with OkHttp and returns the
 * public URL. Blank input, a failed signing or a non-2xx response all end as a failed Result,
 * because the whole body runs inside runCatching.
 */
package ru.talravia.core.network

import kotlin.io.use
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun BackendChatsApi.uploadChatMessageMediaBody(
    chatId: String,
    kind: String,
    payloadBytes: ByteArray,
    contentType: String,
): Result<String> = runCatching {
    val safeChatId = chatId.trim()
    // Kind is trimmed and lowercased, and a blank kind becomes "file".
    val normalizedKind = kind.trim().lowercase().ifEmpty { "file" }
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(payloadBytes.isNotEmpty()) { "Media payload is empty" }

    val normalizedType = contentType.trim().ifEmpty { "application/octet-stream" }
    // Matching ignores case; any unlisted type, such as "text/plain", gets "bin", while the
    // original type is still sent.
    val extension = when (normalizedType.lowercase()) {
        "image/jpeg", "image/jpg" -> "jpg"
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/heic", "image/heif" -> "heic"
        "video/mp4" -> "mp4"
        "video/webm" -> "webm"
        "video/quicktime" -> "mov"
        "audio/mpeg" -> "mp3"
        "audio/mp4", "audio/m4a" -> "m4a"
        "audio/ogg" -> "ogg"
        "application/pdf" -> "pdf"
        else -> "bin"
    }

    // For kind "voice" and "audio/ogg", this gives "voice_<millis>_<four random digits>.ogg".
    val fileName = "${normalizedKind}_${System.currentTimeMillis()}_${(1000..9999).random()}.$extension"
    val path = "chat/$safeChatId/messages/$fileName"
    val uploadInfo = signStorageUpload(path = path, contentType = normalizedType).getOrThrow()

    val requestBody = payloadBytes.toRequestBody(normalizedType.toMediaType())
    val request = Request.Builder()
        .url(uploadInfo.uploadUrl)
        .put(requestBody)
        .addHeader("Content-Type", normalizedType)
        .build()

    // The use block closes the response; its body is never read, and only the status decides the
    // outcome.
    client.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            error("Chat media upload failed: HTTP ${response.code}")
        }
    }

    uploadInfo.publicUrl
}
