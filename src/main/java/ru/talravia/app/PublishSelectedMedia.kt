/*
 * Turns the composer's draft into a published post or story. publishSelectedMedia first checks the
 * mode, the media and the location. Inside runCatching it then gets the bytes (through
 * exportTrimmedVideo for a trimmed video, else from the draft), picks the cover, uploads media and
 * cover, and creates the record. exportTrimmedVideo turns the Transformer's listener callbacks
 * into one suspending call. isSubmitting stops a second run while one is under way and is cleared
 * before the outcome is judged.
 */
package ru.talravia.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Transformer
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.uploadStoryMedia

/**
 * Exports the [startMs]..[endMs] part of the video through media3's Transformer into a file of the
 * cache; the file is deleted when the export fails or the caller is cancelled.
 */
internal suspend fun exportTrimmedVideo(context: Context, videoUri: Uri, startMs: Long, endMs: Long): File = coroutineScope {
    // The coroutine scope is kept so the cancellation handler can use it.
    val scope: CoroutineScope = this
    // The output file name comes from the current time in milliseconds, inside the app cache.
    val outputFile = File(context.cacheDir, "composer_${System.currentTimeMillis()}.mp4")
    // The clipping configuration cuts the source to startMs..endMs before the export writes it.
    val mediaItem = MediaItem.Builder()
        .setUri(videoUri)
        .setClippingConfiguration(
            MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(startMs)
                .setEndPositionMs(endMs)
                .build(),
        )
        .build()
    // The Ref holds the transformer so the listener and the cancel handler can use the instance
    // that is built after them.
    val transformer = Ref.ObjectRef<Transformer?>()
    // The call suspends until the listener resumes the continuation. The steps run in order: build
    // the listener, build the transformer with it, register the cancel handler, then start.
    suspendCancellableCoroutine { continuation ->
        val listener = ExportCompletionListener(transformer, continuation, outputFile)
        transformer.element = Transformer.Builder(context).addListener(listener).build()
        continuation.invokeOnCancellation(ExportCancelHandler(scope, transformer, listener, outputFile))
        transformer.element?.start(EditedMediaItem.Builder(mediaItem).build(), outputFile.absolutePath)
    }
}

/**
 * Publishes the composer's media. Live mode hands the title and map position to the live preview.
 * A post goes up through sign-upload and its PUT, then `/posts/create`; a story through
 * `/stories/create`. A trimmed video is exported first; a video's cover (the chosen frame, else its
 * first frame) is uploaded as the miniature. On success the composer closes; on a failure the draft
 * stays and the status tells what failed.
 */
internal suspend fun publishSelectedMedia(
    onOpenLivePreview: (String, Boolean, Double?, Double?) -> Unit,
    isSubmitting: MutableState<Boolean>,
    mode: MutableState<CreateComposerMode>,
    showOnMap: MutableState<Boolean>,
    mapLatitude: MutableState<Double?>,
    mapLongitude: MutableState<Double?>,
    context: Context,
    mapLocationName: MutableState<String>,
    caption: MutableState<String>,
    selectedMedia: MutableState<ComposerMediaDraft?>,
    statusText: MutableState<String?>,
    userId: String,
    postsApi: BackendPostsApi,
    storyLocationName: MutableState<String?>,
    storyLocationLatitude: MutableState<Double?>,
    storyLocationLongitude: MutableState<Double?>,
    videoTrimStartMs: MutableState<Long>,
    videoTrimEndMs: MutableState<Long>,
    videoMuted: MutableState<Boolean>,
    selectedVideoCoverBytes: MutableState<ByteArray?>,
    selectedVideoCoverTimeMs: MutableState<Long>,
    onBack: () -> Unit,
) {
    // A call made while a submit is running does nothing; the flag is set only after every check
    // below passes.
    if (isSubmitting.value) return
    // The story location wins; with none, "show on map" uses the map position.
    val latitude = storyLocationLatitude.value ?: mapLatitude.value?.takeIf { showOnMap.value }
    val longitude = storyLocationLongitude.value ?: mapLongitude.value?.takeIf { showOnMap.value }
    // A blank map place name becomes null rather than an empty string.
    val locationName = storyLocationName.value ?: mapLocationName.value.takeIf { showOnMap.value && it.isNotBlank() }
    // Live mode returns before the media check, so a live needs no selected media.
    if (mode.value == CreateComposerMode.Live) {
        onOpenLivePreview(caption.value.trim(), showOnMap.value, latitude, longitude)
        return
    }
    val media = selectedMedia.value
    if (media == null) {
        statusText.value = "Выберите фото или видео"
        return
    }
    // A story location alone satisfies this check, because latitude and longitude already prefer
    // it.
    if (showOnMap.value && (latitude == null || longitude == null)) {
        statusText.value = "Добавьте место, чтобы показать на карте"
        return
    }
    isSubmitting.value = true
    statusText.value = null
    val isVideo = media.type == ComposerMediaType.Video
    val result = runCatching {
        // A video with a known range (end above 0) goes through the export, which cuts it to that range.
        val trimmed = isVideo && media.sourceUri != null && videoTrimEndMs.value > videoTrimStartMs.value
        // The exported file is read on the IO dispatcher and deleted in finally, whether the read
        // succeeds or throws. With a start of 0 and an end of 0 the range is empty, so the draft's
        // own bytes are used.
        val bytes = if (trimmed) {
            val file = exportTrimmedVideo(context, media.sourceUri!!, videoTrimStartMs.value, videoTrimEndMs.value)
            withContext(Dispatchers.IO) { try { file.readBytes() } finally { file.delete() } }
        } else {
            withContext(Dispatchers.IO) { readComposerDraftBytes(context, media) }
        }
        // The check throws inside runCatching, so an unreadable or empty file ends as the general
        // failure status; its message is not shown.
        check(bytes != null && bytes.isNotEmpty()) { "Не удалось прочитать файл" }
        // The cover comes from the chosen cover bytes, then the draft's thumbnail, then a frame
        // taken at the cover time; photos get no cover.
        val coverBytes = if (isVideo) {
            selectedVideoCoverBytes.value ?: media.videoThumbnailBytes
                ?: media.sourceUri?.let { extractVideoFrameJpegBytes(context, it, selectedVideoCoverTimeMs.value) }
        } else {
            null
        }
        val kind = if (isVideo) "video" else "photo"
        // One random UUID is both the upload id and the post or story id, so the media and its
        // cover upload under the same id.
        val id = UUID.randomUUID().toString()
        val text = caption.value.trim()
        if (mode.value == CreateComposerMode.Story) {
            val mediaUrl = postsApi.uploadStoryMedia(userId, id, kind, bytes, media.mimeType).getOrThrow()
            // Without a cover, the story's thumbnail is the media URL itself.
            val thumbnailUrl = coverBytes?.let { postsApi.uploadStoryMedia(userId, id, "thumbnail", it, "image/jpeg").getOrThrow() }
                ?: mediaUrl
            postsApi.createStory(
                storyId = id,
                userId = userId,
                mediaUrl = mediaUrl,
                thumbnailImageUrl = thumbnailUrl,
                type = if (isVideo) "video" else "image",
                caption = text.ifEmpty { null },
                locationName = locationName,
                locationLatitude = latitude,
                locationLongitude = longitude,
            ).getOrThrow()
        } else {
            // Posts use their own upload call with the same id, kind and bytes; a missing cover
            // again falls back to the media URL.
            val mediaUrl = postsApi.uploadPostMedia(userId, id, kind, bytes, media.mimeType).getOrThrow()
            val miniatureUrl = coverBytes?.let { postsApi.uploadPostMedia(userId, id, "miniature", it, "image/jpeg").getOrThrow() }
                ?: mediaUrl
            // The one miniature URL fills both the miniature and the compressed miniature fields;
            // the media type is "v" for video and "i" for image.
            postsApi.createPost(
                postId = id,
                userId = userId,
                description = text,
                mediaUrls = listOf(mediaUrl),
                mediaTypes = if (isVideo) "v" else "i",
                miniatureImageUrl = miniatureUrl,
                compressedMiniatureImageUrl = miniatureUrl,
                locationName = locationName,
                locationLatitude = latitude,
                locationLongitude = longitude,
            ).getOrThrow()
        }
    }
    // The flag is cleared before the result is read, so it also resets after a failure or a
    // cancellation. A CancellationException caught by runCatching is then rethrown, so the
    // caller's coroutine still ends cancelled instead of showing a status.
    isSubmitting.value = false
    (result.exceptionOrNull() as? CancellationException)?.let { throw it }
    // The create call's Boolean decides the outcome: true closes the composer; false keeps the
    // draft and shows the failure text.
    result.onSuccess { created ->
        if (created) {
            onBack()
        } else {
            statusText.value = "Не удалось опубликовать"
        }
    }.onFailure {
        statusText.value = "Не удалось опубликовать"
    }
}

