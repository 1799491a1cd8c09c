/*
 * Reduced event record for visited events, where only the id and name are non-null.
 */
package ru.talravia.core.network

data class VisitedEventSummary(
    val id: String,
    val name: String,
    val startMs: Long?,
    val locationLabel: String?,
    val previewImageUrl: String?
)
