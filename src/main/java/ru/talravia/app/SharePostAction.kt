/*
 * A callback that passes the post's id and the public web base URL to the sharePost extension on
 * the given Context.
 */
package ru.talravia.app

import android.content.Context

import ru.talravia.core.network.FeedPostPreview

internal class SharePostAction(
    private val post: FeedPostPreview,
    private val publicWebBaseUrl: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        context.sharePost(publicWebBaseUrl = publicWebBaseUrl, postId = post.id)
    }
}
