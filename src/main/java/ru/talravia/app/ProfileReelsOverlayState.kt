/*
 * Holds the post ids and start index for a reels overlay, with optional seed posts, a deletion
 * callback and three separate paging cursors for user posts, search recommendations and the main
 * feed.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

/**
 * Each cursor defaults to a null next page index with its last-page flag true, so it stays off
 * until a caller sets it.
 */
internal data class ProfileReelsOverlayState(
    val postIds: List<String>,
    val startIndex: Int,
    val seedPosts: List<FeedPostPreview> = emptyList(),
    val userPostsOwnerId: String? = null,
    val userPostsNextPageIndex: Int? = null,
    val userPostsLastPage: Boolean = true,
    val onPostDeleted: ((String) -> Unit)? = null,
    val searchRecommendationsNextPageIndex: Int? = null,
    val searchRecommendationsLastPage: Boolean = true,
    val mainFeedNextPageIndex: Int? = null,
    val mainFeedLastPage: Boolean = true
)
