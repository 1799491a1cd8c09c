/*
 * Wraps openMessagePost as a (String) -> Unit, passing each post id with the stored context and
 * the comments-opening callback.
 */
package ru.talravia.app

import android.content.Context

private class OpenMessagePostComments(
    private val onOpenPostComments: (String) -> Unit,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(postId: String) {
        openMessagePost(
            context = context,
            postId = postId,
            onOpenPostComments = onOpenPostComments,
        )
    }
}
