/*
 * Implements FlowCollector of Boolean flags. Only false values do work: they write target and zoom
 * to SharedPreferences, then push bounds and title into MutableState holders for Compose to read.
 */
package ru.talravia.app

import android.content.SharedPreferences
import android.location.Geocoder
import androidx.compose.runtime.MutableState
import com.google.maps.android.compose.CameraPositionState
import kotlinx.coroutines.flow.FlowCollector
import ru.talravia.core.network.MapLatLngBoundsPayload

// Once the camera stops moving, saves its position and refreshes the visible bounds and map title.
class CameraIdleCollector(
    private val prefs: SharedPreferences,
    private val cameraPositionState: CameraPositionState,
    private val geocoder: Geocoder,
    private val liveBounds: MutableState<MapLatLngBoundsPayload?>,
    private val mapTitle: MutableState<String?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True values are ignored, so nothing is saved while the camera is still moving.
        if (!value) {
            // Latitude and longitude are narrowed to Float before storing, and apply() writes
            // asynchronously.
            prefs.edit()
                .putFloat("camera_lat", cameraPositionState.position.target.latitude.toFloat())
                .putFloat("camera_lng", cameraPositionState.position.target.longitude.toFloat())
                .putFloat("camera_zoom", cameraPositionState.position.zoom)
                .apply()
            // If the projection or its visible region is null, the position is still saved but the
            // bounds and title keep their previous values.
            cameraPositionState.projection?.visibleRegion?.latLngBounds?.let { lb ->
                liveBounds.value = lb.toPayload()
                val c = lb.center()
                mapTitle.value = resolveMapTitle(geocoder, c, cameraPositionState.position.zoom)
            }
        }
    }
}
