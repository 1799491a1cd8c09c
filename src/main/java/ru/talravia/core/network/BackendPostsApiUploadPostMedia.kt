/*
 * Builds a storage path for a post's media file and hands the bytes to uploadSignedMedia, whose
 * String result becomes this call's value.
 */
package ru.talravia.core.network

internal suspend fun BackendPostsApi.uploadPostMediaRequest(
    userId: String,
    postId: String,
    kind: String,
    payloadBytes: ByteArray,
    contentType: String,
): Result<String> = runCatching {
    val safeUserId = userId.trim()
    val safePostId = postId.trim()
    // A blank kind falls back to "media", and lowercasing turns " Photo " into "photo".
    val safeKind = kind.trim().lowercase().ifEmpty { "media" }
    require(safeUserId.isNotEmpty()) { "User ID is empty" }
    require(safePostId.isNotEmpty()) { "Post ID is empty" }
    require(payloadBytes.isNotEmpty()) { "Post media payload is empty" }
    val normalizedContentType = contentType.trim().ifEmpty { "application/octet-stream" }
    val extension = storageExtensionFor(normalizedContentType)
    // The path looks like posts/u1/p1/photo_<millis>_4821.<ext>, where the timestamp plus a
    // four-digit random number makes repeat uploads to one post unlikely to share a name.
    val targetPath = "posts/$safeUserId/$safePostId/${safeKind}_${System.currentTimeMillis()}_${(1000..9999).random()}.$extension"
    uploadSignedMedia(
        path = targetPath,
        payloadBytes = payloadBytes,
        contentType = normalizedContentType,
    )
}
