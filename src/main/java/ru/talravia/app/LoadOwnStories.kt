package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryListItem

/** Loads the user's own current stories (the ones a highlight can take) into [ownStories]. */
internal suspend fun loadOwnStories(
    userId: String,
    storiesApi: BackendStoriesApi,
    ownStories: MutableState<List<StoryListItem>>,
) {
    val normalizedUserId = userId.trim()
    if (normalizedUserId.isEmpty()) return
    storiesApi.getUserStories(normalizedUserId, normalizedUserId)
        .onSuccess { ownStories.value = it }
}
