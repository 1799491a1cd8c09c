/*
 * Adapts centerOnMyLocation into a suspend block that takes a CoroutineScope, but the scope itself
 * is never used.
 */
package ru.talravia.app

import android.content.Context
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.CoroutineScope

class CenterOnMyLocationBlock(
    private val context: Context,
    private val cameraPositionState: CameraPositionState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        centerOnMyLocation(context, cameraPositionState)
    }
}
