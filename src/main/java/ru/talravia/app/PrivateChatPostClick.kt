/*
 * Routes a tapped post id to openMessagePost with the stored context and comments callback.
 */
package ru.talravia.app

import android.content.Context

internal class PrivateChatPostClick(
    private val context: Context,
    private val onOpenPostComments: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(postId: String) {
        openMessagePost(context, onOpenPostComments, postId)
    }
}
