/*
 * Uploads a group chat's image by signing a storage path under the chat, PUTting the bytes to the
 * signed URL and returning the public URL. As in the message-media upload, every failure,
 * including the require checks and a non-2xx response, becomes a failed Result through
 * runCatching.
 */
package ru.talravia.core.network

import kotlin.io.use
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun BackendChatsApi.uploadGroupChatImageBody(
    chatId: String,
    imageBytes: ByteArray,
    contentType: String,
): Result<String> = runCatching {
    val safeChatId = chatId.trim()
    require(safeChatId.isNotEmpty()) { "Chat ID is empty" }
    require(imageBytes.isNotEmpty()) { "Image bytes are empty" }

    // A blank type becomes image/jpeg; any type not listed below, including non-image types, gets
    // the extension "jpg".
    val normalizedContentType = contentType.trim().ifEmpty { "image/jpeg" }
    val extension = when (normalizedContentType.lowercase()) {
        "image/png" -> "png"
        "image/webp" -> "webp"
        "image/heic" -> "heic"
        "image/heif" -> "heic"
        else -> "jpg"
    }
    // For chat " 42 " and "image/png", this gives "chat/42/image_<millis>.png"; unlike message
    // media, it has no random suffix.
    val path = "chat/$safeChatId/image_${System.currentTimeMillis()}.$extension"
    val uploadInfo = signStorageUpload(path = path, contentType = normalizedContentType).getOrThrow()

    val requestBody = imageBytes.toRequestBody(normalizedContentType.toMediaType())
    val request = Request.Builder()
        .url(uploadInfo.uploadUrl)
        .put(requestBody)
        .addHeader("Content-Type", normalizedContentType)
        .build()

    client.newCall(request).execute().use { fileUpload ->
        if (!fileUpload.isSuccessful) {
            error("Group chat image upload failed: HTTP ${fileUpload.code}")
        }
    }

    uploadInfo.publicUrl
}
