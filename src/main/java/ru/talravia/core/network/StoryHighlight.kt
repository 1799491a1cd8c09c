/*
 * Holds one highlight with its items and derives a single cover image URL.
 */
package ru.talravia.core.network

data class StoryHighlight(
    val id: String,
    val ownerUserId: String,
    val title: String,
    val coverMediaUrl: String,
    val coverThumbnailImageUrl: String,
    val sortIndex: Int,
    val createdIso: String?,
    val updatedIso: String?,
    val items: List<StoryHighlightItem>,
) {
    /**
     * Prefers the thumbnail, then the media URL, then the first item's thumbnail or media URL;
     * yields an empty string when none is set.
     */
    val coverUrl: String
        get() = when {
            coverThumbnailImageUrl.isNotBlank() -> coverThumbnailImageUrl
            coverMediaUrl.isNotBlank() -> coverMediaUrl
            else -> items.firstOrNull()?.let { it.thumbnailImageUrl.ifBlank { it.mediaUrl } } ?: ""
        }
}
