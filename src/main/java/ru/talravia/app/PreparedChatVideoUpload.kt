/*
 * Holds a video's raw bytes together with their content type.
 */
package ru.talravia.app

internal data class PreparedChatVideoUpload(
    val bytes: ByteArray,
    val contentType: String
)
