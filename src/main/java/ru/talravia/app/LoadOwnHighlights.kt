package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryHighlight

/** Loads the user's highlights into [ownHighlights]; a failure keeps the old list. */
internal suspend fun loadOwnHighlights(
    userId: String,
    storiesApi: BackendStoriesApi,
    ownHighlights: MutableState<List<StoryHighlight>>,
) {
    val normalizedUserId = userId.trim()
    if (normalizedUserId.isEmpty()) return
    storiesApi.getStoryHighlights(normalizedUserId)
        .onSuccess { ownHighlights.value = it }
}
