/*
 * A callback that writes the captured post's id into ownerActionsPostId, replacing any id stored
 * there before.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.FeedPostPreview

internal class SetOwnerActionsPostIdAction(
    private val post: FeedPostPreview,
    private val ownerActionsPostId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        ownerActionsPostId.value = post.id
    }
}
