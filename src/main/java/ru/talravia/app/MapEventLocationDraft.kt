package ru.talravia.app

/**
 * Coordinates are plain doubles; no range check happens here.
 */
private data class MapEventLocationDraft(
    val name: String,
    val latitude: Double,
    val longitude: Double,
)
