/*
 * Copies an image or video from a web address or a content uri into the shared media collection.
 * The whole file is read into memory, an entry named after the current time is inserted, and the
 * bytes are written into it. Any exception along the way gives false.
 */
package ru.talravia.app

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Saves the image or video at [url] (a web address or a local uri) into the device gallery, under
 * Pictures or Movies. True when the whole file was written.
 */
internal suspend fun saveChatMediaToGallery(context: Context, url: String, kind: ChatGalleryMediaKind): Boolean = withContext(Dispatchers.IO) {
    // runCatching turns any exception, such as a network, permission or I/O error, into false.
    runCatching {
        // http and https addresses are downloaded, and anything else is parsed as a content uri. A
        // null stream gives false.
        val bytes = if (url.startsWith("http://") || url.startsWith("https://")) {
            URL(url).openStream().use { it.readBytes() }
        } else {
            context.contentResolver.openInputStream(Uri.parse(url))?.use { it.readBytes() }
        } ?: return@runCatching false
        val isImage = kind == ChatGalleryMediaKind.Image
        val values = ContentValues().apply {
            // The file name and extension come from the current time and the kind; the MIME type
            // is fixed per kind, whatever the actual bytes are.
            put(MediaStore.MediaColumns.DISPLAY_NAME, "chat_${System.currentTimeMillis()}${if (isImage) ".jpg" else ".mp4"}")
            put(MediaStore.MediaColumns.MIME_TYPE, if (isImage) "image/jpeg" else "video/mp4")
            put(MediaStore.MediaColumns.RELATIVE_PATH, if (isImage) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES)
        }
        val collection = if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // A null from insert gives false.
        val target = context.contentResolver.insert(collection, values) ?: return@runCatching false
        context.contentResolver.openOutputStream(target)?.use { it.write(bytes) } ?: return@runCatching false
        // Returned only after all the bytes have been written.
        true
    }.getOrDefault(false)
}
