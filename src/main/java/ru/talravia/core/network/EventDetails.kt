/*
 * Holds one event's details as an immutable value; the timestamps stay as nullable ISO text, and
 * images come as both full and compressed URLs.
 */
package ru.talravia.core.network

data class EventDetails(
    val id: String,
    val organizerId: String,
    val name: String,
    val description: String,
    val createdIso: String?,
    val startIso: String?,
    val endIso: String?,
    val theme: String,
    val privacy: String,
    val mainImageUrl: String?,
    val compressedMainImageUrl: String?,
    val imageUrls: List<String>,
    val compressedImageUrls: List<String>,
    val url: String?,
    val participantsCount: Int,
    val location: MapLocationPayload?,
)
