/*
 * Renders the current user's story bubble as a lazy-list item. Story flags and callbacks are fixed
 * at construction, while username, avatar and active live stream are read from shared state on
 * each composition.
 */
package ru.talravia.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.LiveStream

internal class FeedCurrentStoryItem(
    private val hasCurrentUserStories: Boolean,
    private val hasUnseenCurrentUserStories: Boolean,
    private val currentUserStoryToOpenId: String,
    private val onOpenCreate: (String) -> Unit,
    private val onOpenLive: (String) -> Unit,
    private val onOpenStory: (String) -> Unit,
    private val currentUsernameState: MutableState<String>,
    private val currentAvatarUrlState: MutableState<String>,
    private val currentUserActiveLiveState: MutableState<LiveStream?>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        FeedCurrentStoryIOS(
            currentUsername = currentUsernameState.value,
            currentAvatarUrl = currentAvatarUrlState.value,
            currentUserActiveLiveId = currentUserActiveLiveState.value?.id?.trim()?.ifEmpty { null },
            hasCurrentUserStories = hasCurrentUserStories,
            hasUnseenCurrentUserStories = hasUnseenCurrentUserStories,
            currentUserStoryToOpenId = currentUserStoryToOpenId,
            onOpenCreateStory = { onOpenCreate(CreateComposerMode.Story.wire) },
            onOpenLive = onOpenLive,
            onOpenStory = onOpenStory,
        )
    }
}
