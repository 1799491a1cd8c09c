/*
 * Validates the IDs and payload, builds a per-story storage path, and uploads the bytes through
 * uploadSignedMedia, with any failure, including failed require checks, returned as a failed
 * Result.
 */
package ru.talravia.core.network

suspend fun BackendPostsApi.uploadStoryMedia(
    userId: String,
    storyId: String,
    kind: String,
    payloadBytes: ByteArray,
    contentType: String,
): Result<String> = runCatching {
    val normalizedUser = userId.trim()
    val normalizedStoryId = storyId.trim()
    // A blank kind falls back to media, so the file-name prefix is never empty.
    val normalizedKind = kind.trim().lowercase().ifEmpty { "media" }
    require(normalizedUser.isNotEmpty()) { "User ID is empty" }
    require(normalizedStoryId.isNotEmpty()) { "Story ID is empty" }
    require(payloadBytes.isNotEmpty()) { "Story media payload is empty" }

    val safeContentType = contentType.trim().ifEmpty { "application/octet-stream" }
    // For example, user a, story s and kind Photo give
    // stories/a/s/photo_<millis>_<1000-9999>.<extension>.
    val path = buildString {
        append("stories/")
        append(normalizedUser)
        append("/")
        append(normalizedStoryId)
        append("/")
        append(normalizedKind)
        append("_")
        append(System.currentTimeMillis())
        append("_")
        append((1000..9999).random())
        append(".")
        append(storageExtensionFor(safeContentType))
    }

    // The string this call returns becomes the success value.
    uploadSignedMedia(path, payloadBytes, safeContentType)
}
