/*
 * Stand-in for CameraX video (androidx.camera:camera-video), a camera device that the JVM here
 * doesn't have. A recording starts with a Start event and, when stopped, writes to the file asked
 * for a copy of the file named by the system property `talravia.camera.video` (an empty file
 * without it) and ends with a Finalize event carrying that file's Uri. Written from the app's
 * callers.
 */
package androidx.camera.video

import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraStandInDevice
import androidx.camera.core.UseCase
import androidx.core.util.Consumer
import java.io.File
import java.util.concurrent.Executor

/** Where a recording goes: a file. */
class FileOutputOptions private constructor(val file: File) {
    class Builder(private val file: File) {
        fun build(): FileOutputOptions = FileOutputOptions(file)
    }
}

/** Makes recordings. */
class Recorder private constructor() {
    fun prepareRecording(context: Context, outputOptions: FileOutputOptions): PendingRecording = PendingRecording(outputOptions)

    class Builder {
        fun build(): Recorder = Recorder()
    }
}

/** The video use case bound to the camera; [output] makes its recordings. */
class VideoCapture<T> private constructor(val output: T) : UseCase() {
    companion object {
        @JvmStatic
        fun <T> withOutput(output: T): VideoCapture<T> = VideoCapture(output)
    }
}

/** A recording set up but not started. */
class PendingRecording internal constructor(private val outputOptions: FileOutputOptions) {
    /** Kept for the caller's form; the stand-in records no sound. */
    fun withAudioEnabled(): PendingRecording = this

    /** Starts recording; [listener] gets the events on [listenerExecutor]. */
    fun start(listenerExecutor: Executor, listener: Consumer<VideoRecordEvent>): Recording {
        listenerExecutor.execute { listener.accept(VideoRecordEvent.Start()) }
        return Recording(outputOptions, listenerExecutor, listener)
    }
}

/** A running recording; stop (or close) ends it once. */
class Recording internal constructor(
    private val outputOptions: FileOutputOptions,
    private val listenerExecutor: Executor,
    private val listener: Consumer<VideoRecordEvent>,
) : AutoCloseable {
    private var stopped = false

    fun stop() {
        synchronized(this) {
            if (stopped) return
            stopped = true
        }
        val file = outputOptions.file
        val written = runCatching { CameraStandInDevice.writeVideo(file) }
        val event = VideoRecordEvent.Finalize(
            OutputResults(Uri.fromFile(file)),
            if (written.isSuccess) VideoRecordEvent.Finalize.ERROR_NONE else VideoRecordEvent.Finalize.ERROR_UNKNOWN,
            written.exceptionOrNull(),
        )
        listenerExecutor.execute { listener.accept(event) }
    }

    override fun close() = stop()
}

/** Where a finished recording is. */
class OutputResults(val outputUri: Uri)

/** What happens to a recording: it starts, then it is finalized. */
abstract class VideoRecordEvent internal constructor() {
    class Start internal constructor() : VideoRecordEvent()

    class Finalize internal constructor(
        val outputResults: OutputResults,
        val error: Int,
        val cause: Throwable?,
    ) : VideoRecordEvent() {
        fun hasError(): Boolean = error != ERROR_NONE

        companion object {
            const val ERROR_NONE = 0
            const val ERROR_UNKNOWN = 1
        }
    }
}
