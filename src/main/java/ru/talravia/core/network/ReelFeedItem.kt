/*
 * Holds one reel's feed entry as a data class with read-only fields; sourcePostId, createdAt and
 * previewImageUrl may be null, but playbackUrl may not.
 */
package ru.talravia.core.network

data class ReelFeedItem(
    val id: String,
    val userId: String,
    val sourcePostId: String?,
    val description: String,
    val createdAt: String?,
    val likesCount: Int,
    val commentsCount: Int,
    val viewsCount: Int,
    val previewImageUrl: String?,
    val playbackUrl: String,
    val viewerLiked: Boolean,
    val viewerFollowingAuthor: Boolean
)
