package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.StoryListItem

/** Loads the signed-in user's current stories into [currentUserStories]; a failure keeps the old list. */
internal suspend fun loadCurrentUserStories(
    userId: String,
    storiesApi: BackendStoriesApi,
    currentUserStories: MutableState<List<StoryListItem>>,
) {
    val normalizedUserId = userId.trim()
    if (normalizedUserId.isEmpty()) return
    storiesApi.getUserStories(normalizedUserId, normalizedUserId)
        .onSuccess { currentUserStories.value = it }
}
