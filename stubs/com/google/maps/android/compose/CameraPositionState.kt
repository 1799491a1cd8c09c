/*
 * Stand-in for maps-compose (com.google.maps.android:maps-compose), a map renderer that the
 * registry doesn't serve here: the map camera's state. LatLng and CameraPosition are the served
 * play-services-maps classes, which are plain values on the JVM. Nothing draws a map here, so:
 * - the camera moves only by setting [CameraPositionState.position], and lands at once, so
 *   `isMoving` stays false; CameraUpdateFactory/CameraUpdate of play-services-maps need Google Play
 *   services at run time and are not called;
 * - `projection` stays null, as on a map not yet laid out: play-services-maps' Projection is made
 *   only by a map that Google Play services draws.
 * Written from the app's callers.
 */
package com.google.maps.android.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/** Where the map camera looks; Compose state, so readers recompose when it moves. */
class CameraPositionState(
    position: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f),
) {
    var position: CameraPosition by mutableStateOf(position)

    /** Whether the camera is moving; it never is here, a move lands at once. */
    var isMoving: Boolean by mutableStateOf(false)
        private set

    /** Null: no map is laid out here (see the top of this file). */
    val projection: Projection?
        get() = null
}
