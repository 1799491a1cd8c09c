/*
 * One story placed on a map, with optional media and caption, a seen flag and its location.
 */
package ru.talravia.core.network

data class MapStorySummary(
    val id: String,
    val authorId: String,
    val thumbnailUrl: String?,
    val mediaUrl: String?,
    val createdIso: String?,
    val caption: String?,
    val isSeen: Boolean,
    val location: MapLocationPayload,
)
