/*
 * Live stream summary holding host, title, viewer count, start time and coordinates, with no
 * nullable fields.
 */
package ru.talravia.core.network

data class MapLiveStreamSummary(
    val id: String,
    val hostUserId: String,
    val hostUsername: String,
    val title: String,
    val viewersCount: Int,
    val startedAtMs: Long,
    val latitude: Double,
    val longitude: Double,
)
