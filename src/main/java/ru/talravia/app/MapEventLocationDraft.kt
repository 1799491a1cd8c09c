/*
 * Holds a named place with latitude and longitude for a map event.
 */
package ru.talravia.app

internal data class MapEventLocationDraft(
    val name: String,
    val latitude: Double,
    val longitude: Double,
)
