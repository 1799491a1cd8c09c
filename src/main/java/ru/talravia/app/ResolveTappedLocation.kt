/*
 * Turns a tapped map point into the selected location draft and copies its name into the search
 * query.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.android.gms.maps.model.LatLng

import java.util.Locale

internal suspend fun resolveTappedLocation(
  context: Context,
  tapped: LatLng,
  selectedLocation: MutableState<MapEventLocationDraft?>,
  locationQuery: MutableState<String>
) {
  // If reverse geocoding gives null, the name is the coordinates to five decimals, e.g. "55.75580,
  // 37.61730"; Locale.US keeps the dot separator.
  val name = reverseGeocodeName(context, tapped.latitude, tapped.longitude)
    ?: "${"%.5f".format(Locale.US, tapped.latitude)}, ${"%.5f".format(Locale.US, tapped.longitude)}"
  selectedLocation.value = MapEventLocationDraft(name, tapped.latitude, tapped.longitude)
  locationQuery.value = name
}
