/*
 * Runs one refresh pass of a public profile screen and writes every result into the MutableState
 * holders the caller passes in. It first refreshes the viewer's following set, reloads the profile
 * if needed, and then fetches the relation between the viewer and the profile. A block in either
 * direction clears the profile content, sets the live stream to null and stops. Otherwise posts
 * and events are fetched only on a first pass, while stories, highlights and the live stream are
 * refreshed on every pass.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendLiveApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.LiveStream
import ru.talravia.core.network.ProfileRelationState
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

internal suspend fun observePublicProfile(
    viewerUserId: String,
    userApi: BackendUserApi,
    viewerFollowingIds: MutableState<Set<String>>,
    profile: MutableState<PublicUserSummary?>,
    profileState: MutableState<String>,
    inputHandle: String,
    resolvedUserId: MutableState<String?>,
    context: Context,
    posts: MutableState<List<FeedPostPreview>>,
    relationState: MutableState<ProfileRelationState?>,
    followRequestedIds: MutableState<Set<String>>,
    userStories: MutableState<List<StoryListItem>>,
    profileHighlights: MutableState<List<StoryHighlight>>,
    postsState: MutableState<String>,
    postsPageIndex: MutableState<Int>,
    isPostsLastPage: MutableState<Boolean>,
    isPostsLoadingMore: MutableState<Boolean>,
    profileEvents: MutableState<List<UserEventSummary>>,
    profileEventsState: MutableState<String>,
    activeLive: MutableState<LiveStream?>,
    postsApi: BackendPostsApi,
    eventsApi: BackendEventsApi,
    storiesApi: BackendStoriesApi,
    liveApi: BackendLiveApi
) {
    refreshViewerFollowingIds(viewerUserId, userApi, viewerFollowingIds)
    // The profile reloads when nothing is cached or when profileState holds any text, so a cached
    // profile whose status is empty is kept as it is.
    if (profile.value == null || profileState.value.isNotEmpty()) {
        loadProfile(userApi, viewerUserId, inputHandle, resolvedUserId, profile, profileState, context, posts)
    }
    val relation = loadRelationState(
        viewerUserId, userApi, inputHandle, resolvedUserId, relationState, viewerFollowingIds,
        followRequestedIds, profile, userStories, profileHighlights, posts, postsState, postsPageIndex,
        isPostsLastPage, isPostsLoadingMore, profileEvents, profileEventsState, context
    )
    // Either flag counts as a block; a null relation counts as not blocked and falls through to
    // loading content.
    if (relation?.isUserBlocked == true || relation?.isCurrentUserBlocked == true) {
        clearProfileContentForBlockedRelation(
            resolvedUserId, profile, userStories, profileHighlights, posts, postsState, postsPageIndex,
            isPostsLastPage, isPostsLoadingMore, profileEvents, profileEventsState, context
        )
        activeLive.value = null
        return
    }
    // Page 0 is requested only when there are no posts and no status text, so a later pass leaves
    // pages that are already loaded untouched.
    if (posts.value.isEmpty() && postsState.value.isBlank()) {
        loadPosts(postsApi, inputHandle, userApi, resolvedUserId, posts, postsState, postsPageIndex, isPostsLastPage, context, profile, 0, true)
    }
    if (profileEvents.value.isEmpty() && profileEventsState.value.isBlank()) {
        loadProfileEvents(viewerUserId, eventsApi, inputHandle, userApi, resolvedUserId, profileEvents, profileEventsState)
    }
    // Unlike posts and events, these three loads run on every pass, whatever is already held.
    loadStories(viewerUserId, storiesApi, inputHandle, userApi, resolvedUserId, userStories)
    loadHighlights(viewerUserId, storiesApi, inputHandle, userApi, resolvedUserId, profileHighlights)
    loadActiveLive(viewerUserId, liveApi, inputHandle, userApi, resolvedUserId, activeLive)
}
