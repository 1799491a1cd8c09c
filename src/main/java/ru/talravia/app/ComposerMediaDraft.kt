/*
 * Media attached in the composer, held as a URI, a preview bitmap or in-memory bytes, with its
 * MIME type.
 */
package ru.talravia.app

import android.graphics.Bitmap
import android.net.Uri

internal data class ComposerMediaDraft(
    val type: ComposerMediaType,
    val sourceUri: Uri? = null,
    val previewBitmap: Bitmap? = null,
    val mimeType: String,
    val inMemoryBytes: ByteArray? = null,
    val videoThumbnailBytes: ByteArray? = null,
)
