/*
 * Click handler that, when invoked, forwards the post's id, the public web base URL and the
 * context to sharePost.
 */
package ru.talravia.app

import android.content.Context
import ru.talravia.core.network.FeedPostPreview

internal class SharePostClick(
    private val post: FeedPostPreview,
    private val publicWebBaseUrl: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        sharePost(
            publicWebBaseUrl = publicWebBaseUrl,
            context = context,
            postId = post.id
        )
    }
}
