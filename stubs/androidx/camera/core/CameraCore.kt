/*
 * Stand-in for CameraX core (androidx.camera:camera-core), a camera device that the JVM here
 * doesn't have. The camera selectors, use cases and the photo capture the composer's camera stage
 * calls; binding them is ProcessCameraProvider's (camera-lifecycle stand-in). No frames are made.
 * A photo capture writes to the file asked for a copy of the file named by the system property
 * `talravia.camera.photo`, or without it a plain grey JPEG. Written from the app's callers.
 */
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.util.concurrent.Executor

/** The stand-in device: where the bytes of a capture come from. */
internal object CameraStandInDevice {
    fun writePhoto(target: File) {
        val sample = System.getProperty("talravia.camera.photo")?.let(::File)?.takeIf { it.isFile }
        if (sample != null) {
            sample.copyTo(target, overwrite = true)
            return
        }
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.GRAY)
        target.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A copy of the file named by `talravia.camera.video`, or an empty file without it. */
    fun writeVideo(target: File) {
        val sample = System.getProperty("talravia.camera.video")?.let(::File)?.takeIf { it.isFile }
        if (sample != null) sample.copyTo(target, overwrite = true) else target.writeBytes(ByteArray(0))
    }
}

/** Which camera to open: the back or the front one. */
class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
    }
}

/** A camera opened by ProcessCameraProvider.bindToLifecycle. */
interface Camera

/** Something a camera feeds: a preview, a photo capture or a video capture. */
abstract class UseCase

/** The camera's live picture; the stand-in makes no frames, so nothing is ever drawn. */
class Preview private constructor() : UseCase() {
    /** Where the preview would draw (PreviewView.surfaceProvider). */
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}

/** Takes a photo into a file. */
class ImageCapture private constructor() : UseCase() {
    /**
     * Writes the photo to the options' file on [executor], then tells [callback] its Uri, or the
     * error when the file can't be written.
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            val saved = runCatching { CameraStandInDevice.writePhoto(outputFileOptions.file) }
            saved.onSuccess {
                callback.onImageSaved(OutputFileResults(Uri.fromFile(outputFileOptions.file)))
            }.onFailure {
                callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write the photo", it))
            }
        }
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        fun build(): ImageCapture = ImageCapture()
    }

    companion object {
        const val ERROR_FILE_IO = 1
    }
}

/** A failed photo capture; [imageCaptureError] says why. */
class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
