package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem

/**
 * Starts adding a story to a highlight from the strip's "+": with no current story it only says
 * so; with several the story picker opens first; with one story that story is taken and the next
 * step opens at once: the highlight picker, or the new-highlight dialog when there is no highlight.
 */
internal fun beginAddHighlightFlow(
    context: Context,
    ownStories: MutableState<List<StoryListItem>>,
    pendingHighlightStory: MutableState<StoryListItem?>,
    showHighlightStoryPicker: MutableState<Boolean>,
    ownHighlights: MutableState<List<StoryHighlight>>,
    showHighlightDestinationPicker: MutableState<Boolean>,
    newHighlightTitle: MutableState<String>,
    showCreateHighlightDialog: MutableState<Boolean>,
) {
    val stories = ownStories.value
    when {
        stories.isEmpty() -> showToast(context, "Нет активных историй для актуального")
        stories.size > 1 -> {
            pendingHighlightStory.value = null
            showHighlightStoryPicker.value = true
        }
        else -> {
            pendingHighlightStory.value = stories.first()
            if (ownHighlights.value.isEmpty()) {
                newHighlightTitle.value = ""
                showCreateHighlightDialog.value = true
            } else {
                showHighlightDestinationPicker.value = true
            }
        }
    }
}
