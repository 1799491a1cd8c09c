/*
 * Hands a location refresh, unchanged, to refreshMyLocation together with the camera,
 * selected-draft and query states.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import com.google.maps.android.compose.CameraPositionState

internal suspend fun refreshLocation(
  context: Context,
  cameraPositionState: CameraPositionState,
  selectedLocation: MutableState<MapEventLocationDraft?>,
  locationQuery: MutableState<String>
) {
  refreshMyLocation(context, cameraPositionState, selectedLocation, locationQuery)
}
