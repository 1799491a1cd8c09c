/*
 * Uploads avatar bytes in two steps. First it gets a signed upload session for a path built from
 * the user ID, the current time and the content type. Then it PUTs the raw bytes to that session's
 * uploadUrl and returns its publicUrl. A failure in either step gives a failed Result.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun BackendUserApi.uploadAvatarImageRequest(
    userId: String,
    imageBytes: ByteArray,
    contentType: String
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        val normalizedUserId = userId.trim()
        require(normalizedUserId.isNotBlank()) { "User ID is empty" }
        require(imageBytes.isNotEmpty()) { "Image bytes are empty" }

        // A blank content type falls back to image/jpeg. An unlisted type keeps its own header but
        // gets the "jpg" extension; for example, "image/gif" produces ".jpg".
        val safeContentType = contentType.trim().ifEmpty { "image/jpeg" }
        val extension = when (safeContentType.lowercase()) {
            "image/png" -> "png"
            "image/webp" -> "webp"
            "image/heic", "image/heif" -> "heic"
            else -> "jpg"
        }
        // The millisecond timestamp gives each upload its own path, such as
        // avatars/u1/avatar_<millis>.png, so an earlier object is not overwritten.
        val assetPath = "avatars/$normalizedUserId/avatar_${System.currentTimeMillis()}.$extension"
        // Obtain a signed upload URL first, then PUT the bytes directly to storage
        val uploadSession = signStorageUpload(assetPath, safeContentType).getOrThrow()

        val uploadRequest = Request.Builder()
            .url(uploadSession.uploadUrl)
            .put(imageBytes.toRequestBody(safeContentType.toMediaType()))
            .addHeader("Content-Type", safeContentType)
            .build()
        client.newCall(uploadRequest).execute().use { response ->
            if (!response.isSuccessful) {
                error("Avatar upload failed: HTTP ${response.code}")
            }
        }

        // The public URL is returned only after the PUT has succeeded.
        uploadSession.publicUrl
    }
}
