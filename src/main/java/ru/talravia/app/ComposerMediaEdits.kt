package ru.talravia.app

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes JPEG/PNG bytes; null for null or undecodable bytes. */
internal fun byteArrayToBitmap(bytes: ByteArray?): Bitmap? =
    bytes?.takeIf { it.isNotEmpty() }?.let { runCatching { BitmapFactory.decodeByteArray(it, 0, it.size) }.getOrNull() }

private fun Bitmap.toJpegBytes(): ByteArray = ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.JPEG, 92, it) }.toByteArray()

/** The MIME type of a picked or captured file: the resolver's, else from the file extension. */
internal fun composerMimeType(context: Context, uri: Uri): String =
    context.contentResolver.getType(uri)?.takeIf { it.isNotBlank() }
        ?: when (uri.lastPathSegment.orEmpty().substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "mp4", "m4v", "mov", "3gp", "webm", "mkv" -> "video/mp4"
            "png" -> "image/png"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }

/** The bytes of the draft as they would be published: the edited bytes, else the source file's. */
internal fun readComposerDraftBytes(context: Context, draft: ComposerMediaDraft): ByteArray? =
    draft.inMemoryBytes ?: draft.sourceUri?.let { uri ->
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    }

/** A JPEG of the video frame at [timeMs], or null when the frame can't be read. */
internal fun extractVideoFrameJpegBytes(context: Context, videoUri: Uri, timeMs: Long): ByteArray? {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, videoUri)
        retriever.getFrameAtTime(timeMs.coerceAtLeast(0L) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.toJpegBytes()
    } catch (_: Throwable) {
        null
    } finally {
        runCatching { retriever.release() }
    }
}

private fun readVideoDurationMs(context: Context, videoUri: Uri): Long {
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, videoUri)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
    } catch (_: Throwable) {
        0L
    } finally {
        runCatching { retriever.release() }
    }
}

/**
 * Makes the picked or captured [uri] the composer's media: a photo with its preview, or a video
 * with its duration, full trim range and first frame. The edits, cover and location of the previous
 * media are dropped, and the composer goes back to the preview stage.
 */
internal fun setMediaFromUri(
    context: Context,
    selectedMedia: MutableState<ComposerMediaDraft?>,
    storyLocationName: MutableState<String?>,
    storyLocationLatitude: MutableState<Double?>,
    storyLocationLongitude: MutableState<Double?>,
    videoMuted: MutableState<Boolean>,
    videoDurationMs: MutableState<Long>,
    videoTrimStartMs: MutableState<Long>,
    videoTrimEndMs: MutableState<Long>,
    showVideoTrimEditor: MutableState<Boolean>,
    pendingVideoTrimStartMs: MutableState<Long>,
    pendingVideoTrimEndMs: MutableState<Long>,
    selectedVideoCoverTimeMs: MutableState<Long>,
    selectedVideoCoverBytes: MutableState<ByteArray?>,
    showVideoCoverPicker: MutableState<Boolean>,
    mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    composerStage: MutableState<CreateComposerStage>,
    showDrawEditor: MutableState<Boolean>,
    statusText: MutableState<String?>,
    uri: Uri,
) {
    val mimeType = composerMimeType(context, uri)
    val isVideo = mimeType.startsWith("video/")
    val draft = if (isVideo) {
        val durationMs = readVideoDurationMs(context, uri)
        videoDurationMs.value = durationMs
        videoTrimStartMs.value = 0L
        videoTrimEndMs.value = durationMs
        pendingVideoTrimStartMs.value = 0L
        pendingVideoTrimEndMs.value = durationMs
        val thumbnail = extractVideoFrameJpegBytes(context, uri, 0L)
        ComposerMediaDraft(
            type = ComposerMediaType.Video,
            sourceUri = uri,
            previewBitmap = byteArrayToBitmap(thumbnail),
            mimeType = mimeType,
            videoThumbnailBytes = thumbnail,
        )
    } else {
        val bytes = runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
        if (bytes == null || bytes.isEmpty()) {
            statusText.value = "Не удалось открыть файл"
            return
        }
        ComposerMediaDraft(
            type = ComposerMediaType.Image,
            sourceUri = uri,
            previewBitmap = byteArrayToBitmap(bytes),
            mimeType = mimeType,
            inMemoryBytes = bytes,
        )
    }
    selectedMedia.value = draft
    storyLocationName.value = null
    storyLocationLatitude.value = null
    storyLocationLongitude.value = null
    videoMuted.value = false
    showVideoTrimEditor.value = false
    selectedVideoCoverTimeMs.value = 0L
    selectedVideoCoverBytes.value = null
    showVideoCoverPicker.value = false
    mediaEditHistory.value = emptyList()
    composerStage.value = CreateComposerStage.Preview
    showDrawEditor.value = false
    statusText.value = null
}

/**
 * Crops the selected photo to a centred square; the photo before the crop goes on the edit history
 * so the crop can be undone.
 */
internal fun cropSelectedImage(
    context: Context,
    selectedMedia: MutableState<ComposerMediaDraft?>,
    mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    statusText: MutableState<String?>,
) {
    val current = selectedMedia.value ?: return
    if (current.type != ComposerMediaType.Image) return
    val source = current.previewBitmap ?: byteArrayToBitmap(readComposerDraftBytes(context, current))
    if (source == null) {
        statusText.value = "Не удалось обрезать фото"
        return
    }
    val side = minOf(source.width, source.height)
    val cropped = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
    mediaEditHistory.value = mediaEditHistory.value + current
    selectedMedia.value = current.copy(previewBitmap = cropped, mimeType = "image/jpeg", inMemoryBytes = cropped.toJpegBytes())
}

/** Puts back the media as it was before the last edit (crop or drawing); nothing when there is none. */
internal fun undoLastMediaEdit(
    mediaEditHistory: MutableState<List<ComposerMediaDraft>>,
    context: Context,
    selectedMedia: MutableState<ComposerMediaDraft?>,
) {
    val history = mediaEditHistory.value
    val previous = history.lastOrNull() ?: return
    mediaEditHistory.value = history.dropLast(1)
    selectedMedia.value = previous
}

/** Writes [draft] to the device gallery (Pictures or Movies); true when it was written. */
internal suspend fun saveComposerDraftToGallery(context: Context, draft: ComposerMediaDraft): Boolean =
    withContext(Dispatchers.IO) {
        runCatching {
            val bytes = readComposerDraftBytes(context, draft)?.takeIf { it.isNotEmpty() } ?: return@runCatching false
            val isImage = draft.type == ComposerMediaType.Image
            val collection = if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "talravia_${System.currentTimeMillis()}" + if (isImage) ".jpg" else ".mp4")
                put(MediaStore.MediaColumns.MIME_TYPE, draft.mimeType)
            }
            val target = context.contentResolver.insert(collection, values) ?: return@runCatching false
            context.contentResolver.openOutputStream(target)?.use { it.write(bytes) } ?: return@runCatching false
            true
        }.getOrDefault(false)
    }

/**
 * Fills the story location with the device's last known position (and its place name when the
 * geocoder knows it); without the location permission it asks for it first.
 */
internal fun requestStoryLocation(
    context: Context,
    locationPermissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    storyLocationLatitude: MutableState<Double?>,
    storyLocationLongitude: MutableState<Double?>,
    storyLocationName: MutableState<String?>,
) {
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (permissions.none { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
        locationPermissionLauncher.launch(permissions)
        return
    }
    val locationManager = context.getSystemService(LocationManager::class.java) ?: return
    val location = runCatching {
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .firstNotNullOfOrNull { provider -> runCatching { locationManager.getLastKnownLocation(provider) }.getOrNull() }
    }.getOrNull() ?: return
    storyLocationLatitude.value = location.latitude
    storyLocationLongitude.value = location.longitude
    @Suppress("DEPRECATION")
    storyLocationName.value = runCatching {
        Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            ?.let { it.locality ?: it.featureName }
    }.getOrNull()
}
