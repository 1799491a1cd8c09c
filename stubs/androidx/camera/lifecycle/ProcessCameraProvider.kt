/*
 * Stand-in for CameraX lifecycle (androidx.camera:camera-lifecycle), a camera device that the JVM
 * here doesn't have. The provider "opens" the camera by binding use cases to it and "closes" it by
 * unbinding them; it keeps which use cases are bound. Written from the app's callers.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableListOf<UseCase>()

    /** The camera bound last, or null when nothing is bound. */
    var cameraSelector: CameraSelector? = null
        private set

    /** Binds [useCases] to the camera [cameraSelector] picks and returns that camera. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera =
        synchronized(bound) {
            this.cameraSelector = cameraSelector
            useCases.filterNot { it in bound }.let { bound += it }
            object : Camera {}
        }

    fun isBound(useCase: UseCase): Boolean = synchronized(bound) { useCase in bound }

    fun unbind(vararg useCases: UseCase) {
        synchronized(bound) {
            bound -= useCases.toSet()
            if (bound.isEmpty()) cameraSelector = null
        }
    }

    fun unbindAll() {
        synchronized(bound) {
            bound.clear()
            cameraSelector = null
        }
    }

    companion object {
        private val instance = ProcessCameraProvider()

        /** The process's provider, already available. */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
