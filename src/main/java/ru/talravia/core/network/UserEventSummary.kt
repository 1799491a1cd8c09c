/*
 * Immutable record of one event in a user's list; times, state, location and image URLs are
 * nullable, but the participant count is not.
 */
package ru.talravia.core.network

data class UserEventSummary(
    val id: String,
    val name: String,
    val startMs: Long?,
    val endMs: Long?,
    val createdMs: Long?,
    val state: String?,
    val locationLabel: String?,
    val mainImageUrl: String?,
    val compressedImageUrl: String?,
    val previewImageUrl: String?,
    val participantsCount: Int
)
