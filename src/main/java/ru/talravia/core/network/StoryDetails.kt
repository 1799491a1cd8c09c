/*
 * Carries one story's media, author, type, privacy, view and like counts, seen and liked flags,
 * and optional thumbnail, creation time, event, caption and location.
 */
package ru.talravia.core.network

data class StoryDetails(
    val id: String,
    val authorId: String,
    val mediaUrl: String,
    val thumbnailImageUrl: String?,
    val createdIso: String?,
    val type: String,
    val privacy: String,
    val viewsCount: Int,
    val eventId: String?,
    val caption: String?,
    val isSeen: Boolean,
    val isLiked: Boolean,
    val likesCount: Int,
    val location: MapLocationPayload?,
)
