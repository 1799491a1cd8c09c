/*
 * Describes one story placed in a highlight; caption and timestamps may be absent.
 */
package ru.talravia.core.network

data class StoryHighlightItem(
    val itemId: String,
    val storyId: String,
    val mediaUrl: String,
    val thumbnailImageUrl: String,
    val type: String,
    val createdIso: String?,
    val addedAtIso: String?,
    val caption: String?,
)
