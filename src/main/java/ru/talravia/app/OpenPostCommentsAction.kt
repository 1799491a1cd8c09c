/*
 * No-argument callback object that passes the held post's id to onOpenPostComments.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal class OpenPostCommentsAction(
    private val onOpenPostComments: (String) -> Unit,
    private val post: FeedPostPreview,
) : () -> Unit {
    override fun invoke() {
        onOpenPostComments(post.id)
    }
}
