/*
 * Loads a profile screen's data one step after another: the profile, then the user's own stories,
 * then their highlights, giving each step the Compose states that match it.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem

internal suspend fun loadProfileHomeObserver(
    userApi: BackendUserApi,
    userId: String,
    profile: MutableState<PublicUserSummary?>,
    profileState: MutableState<String>,
    context: Context,
    posts: MutableState<List<FeedPostPreview>>,
    storiesApi: BackendStoriesApi,
    ownStories: MutableState<List<StoryListItem>>,
    ownHighlights: MutableState<List<StoryHighlight>>
) {
    // Each call is awaited in turn, so the stories step starts only after this returns and a throw
    // here skips both later steps.
    loadProfile(userApi, userId, profile, profileState, context, posts)
    loadOwnStories(userId, storiesApi, ownStories)
    loadOwnHighlights(userId, storiesApi, ownHighlights)
}
