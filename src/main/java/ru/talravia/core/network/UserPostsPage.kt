/*
 * Holds one page of post previews with its page index and a last-page-empty flag.
 */
package ru.talravia.core.network

data class UserPostsPage(
    val posts: List<FeedPostPreview>,
    val pageIndex: Int,
    val isLastPageEmpty: Boolean
) {
    /**
     * Rebuilt from posts on every read, keeping the same order.
     */
    val postIds: List<String>
        get() = posts.map { it.id }
}
