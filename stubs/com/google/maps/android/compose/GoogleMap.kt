/*
 * Stand-in for maps-compose (com.google.maps.android:maps-compose): the map composable and its
 * markers, as the app's map screen calls them. Nothing draws a map here (see CameraPositionState):
 * GoogleMap lays out an empty box of the given size and composes its content; a Marker keeps its
 * state and draws nothing, so its onClick (which takes a Marker that only Google Play services
 * make) is never called. GoogleMap keeps the properties (map type, traffic, style) it was last drawn
 * with in [GoogleMapStandIn], what a renderer would show. Written from the app's callers.
 */
package com.google.maps.android.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.LatLng

/** Where a marker stands. */
class MarkerState(var position: LatLng = LatLng(0.0, 0.0))

/** What the map stand-in was last drawn with: what a renderer would show. */
object GoogleMapStandIn {
    @Volatile
    var lastProperties: MapProperties = MapProperties()
}

/** The map: an empty box here, with [content] (its markers) composed inside. */
@Composable
fun GoogleMap(
    modifier: Modifier = Modifier,
    cameraPositionState: CameraPositionState = CameraPositionState(),
    properties: MapProperties = MapProperties(),
    onMapClick: ((LatLng) -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    GoogleMapStandIn.lastProperties = properties
    Box(modifier = modifier) { content() }
}

/** A marker at [state]'s position; nothing is drawn here. */
@Composable
fun Marker(
    state: MarkerState = MarkerState(),
    title: String? = null,
    snippet: String? = null,
    onClick: (com.google.android.gms.maps.model.Marker) -> Boolean = { false },
) {
}
