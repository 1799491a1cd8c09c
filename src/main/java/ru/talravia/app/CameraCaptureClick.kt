/*
 * Captures the context, a camera activity launcher and a set of state holders so that
 * onCameraCaptureClick can be passed where a no-argument function is expected. Each call forwards
 * every field, in declaration order, and returns that call's result.
 */
package ru.talravia.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

class CameraCaptureClick(
    val context: Context,
    val cameraLauncher: ManagedActivityResultLauncher<*, *>,
    val pendingCameraUri: MutableState<*>,
    val contentResolver: MutableState<*>,
    val createGroupAvatarLauncher: MutableState<*>,
    val contentResolver2: MutableState<*>,
    val createGroupAvatarLauncher2: MutableState<*>,
    val notesCameraLauncher: MutableState<*>,
    val pendingMedia: MutableState<*>,
    val contentResolver3: MutableState<*>,
    val previewBytes: MutableState<*>,
    val previewType: MutableState<*>
) : () -> Any? {
    /**
     * The arguments are positional and nine share the type MutableState<*>, so a reordering here
     * compiles but hands the wrong state to onCameraCaptureClick.
     */
    override fun invoke(): Any? = onCameraCaptureClick(
        context,
        cameraLauncher,
        pendingCameraUri,
        contentResolver,
        createGroupAvatarLauncher,
        contentResolver2,
        createGroupAvatarLauncher2,
        notesCameraLauncher,
        pendingMedia,
        contentResolver3,
        previewBytes,
        previewType,
    )
}
