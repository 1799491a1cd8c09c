/*
 * Adds a story to one of the user's highlights and updates the screen state from the result. On
 * success it merges the returned highlight into ownHighlights, or reloads the list if none came
 * back, then closes the destination picker, clears the pending story and shows a toast. A null or
 * not-ok mutation shows an error toast instead.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem

internal suspend fun saveHighlightStory(

    api: BackendStoriesApi,

    userId: String,

    highlight: StoryHighlight,

    storyId: String,

    context: Context,

    ownHighlights: MutableState<List<StoryHighlight>>,

    showHighlightDestinationPicker: MutableState<Boolean>,

    pendingHighlightStory: MutableState<StoryListItem?>,

    highlightMutationInFlight: MutableState<Boolean>,

) {

    try {

        val mutation = api.addStoryToHighlight(userId, highlight.id, storyId).getOrNull()

        if (mutation != null && mutation.ok) {

            val saved = mutation.highlight

            if (saved != null) {

                mergeOwnHighlight(ownHighlights, saved)

            } else {

                loadOwnHighlights(userId, api, ownHighlights)

            }

            showHighlightDestinationPicker.value = false

            pendingHighlightStory.value = null

            Toast.makeText(context, "Сохранено в актуальное", Toast.LENGTH_SHORT).show()

        } else {

            Toast.makeText(context, "Не получилось добавить историю", Toast.LENGTH_SHORT).show()

        }

    } finally {

        // This runs even when the call throws, so the in-flight flag is cleared on every path.
        highlightMutationInFlight.value = false

    }

}
