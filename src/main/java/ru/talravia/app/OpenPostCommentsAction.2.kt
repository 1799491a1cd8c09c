/*
 * Wraps one post in a no-argument callback that passes its id to onOpenPostComments.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

private class OpenPostCommentsAction(
    private val onOpenPostComments: (String) -> Unit,
    private val post: FeedPostPreview
) : () -> Unit {
    override fun invoke() = onOpenPostComments(post.id)
}
