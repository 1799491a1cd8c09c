/*
 * Click handler that passes the post's id to the likes callback when invoked.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class OpenLikesClick(
    private val onOpenPostLikes: (String) -> Unit,
    private val post: FeedPostPreview
) : () -> Unit {
    override fun invoke() {
        onOpenPostLikes(post.id)
    }
}
