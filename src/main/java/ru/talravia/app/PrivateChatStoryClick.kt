/*
 * Routes a tapped story id to openMessageStory with the stored context and story-opening callback.
 */
package ru.talravia.app

import android.content.Context

internal class PrivateChatStoryClick(
    private val context: Context,
    private val onOpenStory: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(storyId: String) {
        openMessageStory(context, onOpenStory, storyId)
    }
}
