package ru.talravia.core.network

/**
 * createdAtMs may be null, and nothing here keeps the counts non-negative.
 */
data class FeedPostPreview(
    val id: String,
    val authorId: String,
    val description: String,
    val createdAtMs: Long?,
    val likesCount: Int,
    val commentsCount: Int,
    val viewsCount: Int,
    val mediaTypes: List<String>,
    val mediaUrls: List<String>,
    val previewImageUrl: String?,
    val primaryVideoUrl: String?,
    /** The post's kind as the backend sends it (e.g. "text"); empty when not sent. */
    val type: String = "",
    /** The author's name as the backend sends it, or null when not sent. */
    val authorName: String? = null,
)
