/*
 * Click handler that passes the post's id to the comments callback when invoked.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class OpenCommentsClick(
    private val onOpenPostComments: (String) -> Unit,
    private val post: FeedPostPreview
) : () -> Unit {
    override fun invoke() {
        onOpenPostComments(post.id)
    }
}
