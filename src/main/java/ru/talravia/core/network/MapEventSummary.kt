/*
 * Event summary with read-only fields, where start, end and preview URL are nullable strings and
 * location is a nested payload.
 */
package ru.talravia.core.network

data class MapEventSummary(
    val id: String,
    val organizerId: String,
    val name: String,
    val description: String,
    val startIso: String?,
    val endIso: String?,
    val previewImageUrl: String?,
    val participantsCount: Int,
    val location: MapLocationPayload,
)
