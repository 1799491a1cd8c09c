/*
 * A no-argument callback that passes the captured post's id to onOpenPostLikes.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class OpenPostLikesAction(
    private val onOpenPostLikes: (String) -> Unit,
    private val post: FeedPostPreview
) : () -> Unit {
    override fun invoke() = onOpenPostLikes(post.id)
}
