/*
 * Stand-in for media3 Transformer (androidx.media3:media3-transformer), a transcoder that the
 * registry doesn't serve here. An export writes the input media item's bytes, as they are, to the
 * output path on a background thread and then tells the listeners, on the thread that built the
 * transformer: onCompleted, or onError when the input can't be read or the output written. media3
 * common (MediaItem) is the served one. Written from the app's callers.
 */
package androidx.media3.transformer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import java.io.File
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

class Transformer private constructor(
    private val context: Context,
    listeners: List<Listener>,
) {
    /** Told how an export ends. */
    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) = Unit

        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) = Unit
    }

    private val listeners = CopyOnWriteArrayList(listeners)
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    /** A token of the running export; null when none runs or it was cancelled. */
    @Volatile
    private var running: Any? = null

    fun addListener(listener: Listener) {
        listeners += listener
    }

    fun removeListener(listener: Listener) {
        listeners -= listener
    }

    fun start(mediaItem: MediaItem, path: String) = start(EditedMediaItem.Builder(mediaItem).build(), path)

    /** Exports [editedMediaItem] to [path]; only one export runs at a time. */
    fun start(editedMediaItem: EditedMediaItem, path: String) {
        check(running == null) { "There is already an export in progress." }
        val composition = Composition(listOf(editedMediaItem))
        val export = Any()
        running = export
        Thread({
            val outcome = runCatching {
                val uri = checkNotNull(editedMediaItem.mediaItem.localConfiguration?.uri) { "The media item has no uri" }
                val output = File(path)
                openInput(uri).use { input -> output.outputStream().use { input.copyTo(it) } }
                ExportResult(output.length())
            }
            handler.post {
                // A cancelled export reports nothing.
                if (running !== export) return@post
                running = null
                outcome.onSuccess { result ->
                    listeners.forEach { it.onCompleted(composition, result) }
                }.onFailure { cause ->
                    val exception = ExportException("Export failed", cause, ExportException.ERROR_CODE_IO_UNSPECIFIED)
                    listeners.forEach { it.onError(composition, ExportResult(0), exception) }
                }
            }
        }, "transformer-stand-in").start()
    }

    /** Stops the running export; its listeners hear nothing more of it. */
    fun cancel() {
        running = null
    }

    private fun openInput(uri: Uri): InputStream =
        if (uri.scheme == null || uri.scheme == "file") {
            File(checkNotNull(uri.path)).inputStream()
        } else {
            checkNotNull(context.contentResolver.openInputStream(uri)) { "Can't open $uri" }
        }

    class Builder(private val context: Context) {
        private val listeners = mutableListOf<Listener>()

        /** Kept for the caller's form; the stand-in copies the input as it is. */
        fun setVideoMimeType(videoMimeType: String): Builder = this

        /** Kept for the caller's form; the stand-in copies the input as it is. */
        fun setAudioMimeType(audioMimeType: String): Builder = this

        fun addListener(listener: Listener): Builder = apply { listeners += listener }

        fun build(): Transformer = Transformer(context.applicationContext ?: context, listeners)
    }
}

/** A media item to export. */
class EditedMediaItem private constructor(val mediaItem: MediaItem) {
    class Builder(private val mediaItem: MediaItem) {
        fun build(): EditedMediaItem = EditedMediaItem(mediaItem)
    }
}

/** What an export was asked to export. */
class Composition internal constructor(val editedMediaItems: List<EditedMediaItem>)

/** What an export wrote. */
class ExportResult internal constructor(val fileSizeBytes: Long)

/** A failed export; [errorCode] says why. */
class ExportException internal constructor(message: String, cause: Throwable?, val errorCode: Int) :
    Exception(message, cause) {
    companion object {
        const val ERROR_CODE_IO_UNSPECIFIED = 2000
    }
}
