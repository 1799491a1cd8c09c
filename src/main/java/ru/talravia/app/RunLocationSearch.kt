/*
 * Starts searchLocation from the current query text, which is trimmed first.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.maps.android.compose.CameraPositionState

internal suspend fun runLocationSearch(
  context: Context,
  cameraPositionState: CameraPositionState,
  selectedLocation: MutableState<MapEventLocationDraft?>,
  locationQuery: MutableState<String>
) {
  // Trimming makes "  park " search as "park"; the stored query keeps its spaces.
  searchLocation(context, cameraPositionState, selectedLocation, locationQuery.value.trim())
}
