/*
 * Stand-in for CameraX view (androidx.camera:camera-view), a camera device that the JVM here
 * doesn't have: the view a camera preview is shown in. No frames come, so it stays empty. Written
 * from the app's callers.
 */
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
