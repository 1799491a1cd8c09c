/*
 * Latitude and longitude ranges, each given as separate minimum and maximum values.
 */
package ru.talravia.core.network

data class MapLatLngBoundsPayload(
    val minLat: Double,
    val maxLat: Double,
    val minLng: Double,
    val maxLng: Double,
)
