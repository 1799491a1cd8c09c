/*
 * Stand-in for maps-compose (com.google.maps.android:maps-compose): the map's display properties
 * (map type, traffic, style), as the app's map screen passes them to GoogleMap. Written from the
 * app's callers; the map stand-in keeps the last properties it was given (see GoogleMap).
 */
package com.google.maps.android.compose

import com.google.android.gms.maps.model.MapStyleOptions

/** The kinds of base map. */
enum class MapType { NONE, NORMAL, SATELLITE, TERRAIN, HYBRID }

/** How the map is drawn. */
data class MapProperties(
    val isTrafficEnabled: Boolean = false,
    val mapStyleOptions: MapStyleOptions? = null,
    val mapType: MapType = MapType.NORMAL,
)
