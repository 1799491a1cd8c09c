/*
 * Wraps openMessageStory as a (String) -> Unit, passing each story id with the stored context and
 * story callback.
 */
package ru.talravia.app

import android.content.Context

private class OpenMessageStory(
    private val onOpenStory: (String) -> Unit,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(storyId: String) {
        openMessageStory(
            context = context,
            storyId = storyId,
            onOpenStory = onOpenStory,
        )
    }
}
