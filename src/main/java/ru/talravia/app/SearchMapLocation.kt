package ru.talravia.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.talravia.core.network.MapLatLngBoundsPayload

/** The camera zoom of a place found on the map (me, a searched place). */
private const val SEARCH_MAP_PLACE_ZOOM = 14f

/** The location permissions the map asks for. */
internal val searchMapLocationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

/** Whether the app holds a location permission. */
internal fun hasSearchMapLocationPermission(context: Context): Boolean =
    searchMapLocationPermissions.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/** The device's last known position from any enabled provider, the newest first; null without one. */
private fun lastKnownLocation(context: Context): Location? {
    if (!hasSearchMapLocationPermission(context)) return null
    val manager = context.getSystemService(LocationManager::class.java) ?: return null
    return runCatching {
        manager.getProviders(true).mapNotNull { provider -> manager.getLastKnownLocation(provider) }.maxByOrNull { it.time }
    }.getOrNull()
}

/** Moves the map camera to the device's position; tells when it is unknown. */
internal suspend fun centerOnMyLocation(context: Context, cameraPositionState: CameraPositionState) {
    val location = lastKnownLocation(context)
    if (location == null) {
        showToast(context, "Не удалось определить местоположение")
        return
    }
    cameraPositionState.position = CameraPosition(LatLng(location.latitude, location.longitude), SEARCH_MAP_PLACE_ZOOM, 0f, 0f)
}

/** Picks the device's position as the event's place, named as the geocoder knows it, and shows it on the map. */
internal suspend fun refreshMyLocation(
    context: Context,
    cameraPositionState: CameraPositionState,
    selectedLocation: MutableState<MapEventLocationDraft?>,
    locationQuery: MutableState<String>,
) {
    val location = lastKnownLocation(context)
    if (location == null) {
        showToast(context, "Не удалось определить местоположение")
        return
    }
    val name = reverseGeocodeName(context, location.latitude, location.longitude)
        ?: "${"%.5f".format(Locale.US, location.latitude)}, ${"%.5f".format(Locale.US, location.longitude)}"
    selectedLocation.value = MapEventLocationDraft(name, location.latitude, location.longitude)
    locationQuery.value = name
    cameraPositionState.position = CameraPosition(LatLng(location.latitude, location.longitude), SEARCH_MAP_PLACE_ZOOM, 0f, 0f)
}

/** Finds [query] with the geocoder, picks the first place found and shows it on the map. */
internal suspend fun searchLocation(
    context: Context,
    cameraPositionState: CameraPositionState,
    selectedLocation: MutableState<MapEventLocationDraft?>,
    query: String,
) {
    if (query.isEmpty()) return
    @Suppress("DEPRECATION")
    val address = withContext(Dispatchers.IO) {
        runCatching { Geocoder(context).getFromLocationName(query, 1)?.firstOrNull() }.getOrNull()
    }
    if (address == null) {
        showToast(context, "Место не найдено")
        return
    }
    val name = address.featureName?.takeIf { it.isNotBlank() } ?: query
    selectedLocation.value = MapEventLocationDraft(name, address.latitude, address.longitude)
    cameraPositionState.position = CameraPosition(LatLng(address.latitude, address.longitude), SEARCH_MAP_PLACE_ZOOM, 0f, 0f)
}

/** The name of the place at the coordinates (street and house, else the locality); null when the geocoder has none. */
internal suspend fun reverseGeocodeName(context: Context, latitude: Double, longitude: Double): String? = withContext(Dispatchers.IO) {
    @Suppress("DEPRECATION")
    val address = runCatching { Geocoder(context).getFromLocation(latitude, longitude, 1)?.firstOrNull() }.getOrNull()
        ?: return@withContext null
    val street = listOfNotNull(address.thoroughfare, address.subThoroughfare).filter { it.isNotBlank() }.joinToString(" ")
    street.ifBlank { address.locality ?: address.featureName }?.takeIf { it.isNotBlank() }
}

/**
 * The title of the map's area around [center]: the district when zoomed in to streets, the city
 * at city zoom, the region further out, the country beyond; null when the geocoder knows none.
 */
internal fun resolveMapTitle(geocoder: Geocoder, center: LatLng, zoom: Float): String? {
    @Suppress("DEPRECATION")
    val address = runCatching { geocoder.getFromLocation(center.latitude, center.longitude, 1)?.firstOrNull() }.getOrNull()
        ?: return null
    val candidates = when {
        zoom >= 13f -> listOf(address.subLocality, address.locality, address.adminArea, address.countryName)
        zoom >= 9f -> listOf(address.locality, address.adminArea, address.countryName)
        zoom >= 6f -> listOf(address.adminArea, address.countryName)
        else -> listOf(address.countryName)
    }
    return candidates.firstOrNull { !it.isNullOrBlank() }
}

/** The bounds as the map endpoints take them. */
internal fun LatLngBounds.toPayload(): MapLatLngBoundsPayload =
    MapLatLngBoundsPayload(minLat = southwest.latitude, maxLat = northeast.latitude, minLng = southwest.longitude, maxLng = northeast.longitude)

/** The middle of the bounds. */
internal fun LatLngBounds.center(): LatLng = center
