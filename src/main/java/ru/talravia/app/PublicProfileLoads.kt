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

/**
 * Id of the profile a public profile screen shows: the one already resolved, else the username
 * (a leading "@" dropped) looked up on the backend, else the input itself taken as an id.
 */
internal suspend fun resolvePublicProfileUserId(
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
): String {
    resolvedUserId.value?.takeIf { it.isNotBlank() }?.let { return it }
    val handle = inputHandle.trim().removePrefix("@")
    if (handle.isEmpty()) return ""
    val lookup = userApi.getUserIdByUsername(handle)
    val id = lookup.getOrNull()?.takeIf { it.isNotBlank() } ?: handle
    if (lookup.isSuccess) resolvedUserId.value = id
    return id
}

/** Reloads the ids the viewer follows; a failed request keeps the set held. */
internal suspend fun refreshViewerFollowingIds(
    viewerUserId: String,
    userApi: BackendUserApi,
    viewerFollowingIds: MutableState<Set<String>>,
) {
    if (viewerUserId.isBlank()) return
    userApi.getRelationUserIds(viewerUserId, "following").onSuccess { ids ->
        viewerFollowingIds.value = ids.toSet()
    }
}

/**
 * Loads the profile of [inputHandle] as [viewerUserId] sees it. [profileState] is left empty on
 * success and holds the message to show otherwise; the posts of another user held before are dropped.
 */
internal suspend fun loadProfile(
    userApi: BackendUserApi,
    viewerUserId: String,
    inputHandle: String,
    resolvedUserId: MutableState<String?>,
    profile: MutableState<PublicUserSummary?>,
    profileState: MutableState<String>,
    context: Context,
    posts: MutableState<List<FeedPostPreview>>,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) {
        profileState.value = "Пользователь не найден"
        return
    }
    userApi.getUserById(userId, viewerUserId.ifBlank { null }).fold(
        onSuccess = { loaded ->
            if (loaded == null) {
                profileState.value = "Пользователь не найден"
            } else {
                if (profile.value?.id != loaded.id) posts.value = emptyList()
                profile.value = loaded
                profileState.value = ""
            }
        },
        onFailure = { profileState.value = "Не удалось загрузить профиль" },
    )
}

/**
 * Loads how the viewer and the profile's user relate and mirrors the follow flags into the
 * viewer's sets. A block in either direction clears the profile's content. Returns null when
 * there is no relation to load (no viewer, own profile) or the request failed; after a follow or
 * block tapped while it loaded, it returns the state held and writes nothing.
 */
internal suspend fun loadRelationState(
    viewerUserId: String,
    userApi: BackendUserApi,
    inputHandle: String,
    resolvedUserId: MutableState<String?>,
    relationState: MutableState<ProfileRelationState?>,
    viewerFollowingIds: MutableState<Set<String>>,
    followRequestedIds: MutableState<Set<String>>,
    profile: MutableState<PublicUserSummary?>,
    userStories: MutableState<List<StoryListItem>>,
    profileHighlights: MutableState<List<StoryHighlight>>,
    posts: MutableState<List<FeedPostPreview>>,
    postsState: MutableState<String>,
    postsPageIndex: MutableState<Int>,
    isPostsLastPage: MutableState<Boolean>,
    isPostsLoadingMore: MutableState<Boolean>,
    profileEvents: MutableState<List<UserEventSummary>>,
    profileEventsState: MutableState<String>,
    context: Context,
): ProfileRelationState? {
    val viewer = viewerUserId.trim()
    val target = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (viewer.isEmpty() || target.isEmpty() || viewer == target) return null
    val tapped = { Triple(relationState.value, target in viewerFollowingIds.value, target in followRequestedIds.value) }
    val beforeLoad = tapped()
    val relation = userApi.getProfileRelationState(viewer, target).getOrNull() ?: return null
    // A follow or block tapped while the load was out is newer than what it read: the tapped state stays.
    if (tapped() != beforeLoad) return relationState.value
    relationState.value = relation
    viewerFollowingIds.value =
        if (relation.isFollowing) viewerFollowingIds.value + target else viewerFollowingIds.value - target
    followRequestedIds.value =
        if (relation.isFollowRequested) followRequestedIds.value + target else followRequestedIds.value - target
    if (relation.isUserBlocked || relation.isCurrentUserBlocked) {
        clearProfileContentForBlockedRelation(
            resolvedUserId, profile, userStories, profileHighlights, posts, postsState, postsPageIndex,
            isPostsLastPage, isPostsLoadingMore, profileEvents, profileEventsState, context, target,
        )
    }
    return relation
}

/**
 * Drops the stories, highlights, posts and events of a profile blocked in either direction and
 * resets paging, so nothing of it stays on screen; the header keeps the profile itself.
 */
internal fun clearProfileContentForBlockedRelation(
    resolvedUserId: MutableState<String?>,
    profile: MutableState<PublicUserSummary?>,
    userStories: MutableState<List<StoryListItem>>,
    profileHighlights: MutableState<List<StoryHighlight>>,
    posts: MutableState<List<FeedPostPreview>>,
    postsState: MutableState<String>,
    postsPageIndex: MutableState<Int>,
    isPostsLastPage: MutableState<Boolean>,
    isPostsLoadingMore: MutableState<Boolean>,
    profileEvents: MutableState<List<UserEventSummary>>,
    profileEventsState: MutableState<String>,
    context: Context,
    targetUserId: String? = null,
) {
    if (!targetUserId.isNullOrBlank()) resolvedUserId.value = targetUserId
    userStories.value = emptyList()
    profileHighlights.value = emptyList()
    posts.value = emptyList()
    postsState.value = ""
    postsPageIndex.value = 0
    isPostsLastPage.value = false
    isPostsLoadingMore.value = false
    profileEvents.value = emptyList()
    profileEventsState.value = ""
}

/**
 * Loads page [page] of the profile's posts: [reset] replaces the list, otherwise the page is
 * appended without repeating ids already held.
 */
internal suspend fun loadPosts(
    postsApi: BackendPostsApi,
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
    posts: MutableState<List<FeedPostPreview>>,
    postsState: MutableState<String>,
    postsPageIndex: MutableState<Int>,
    isPostsLastPage: MutableState<Boolean>,
    context: Context,
    profile: MutableState<PublicUserSummary?>,
    page: Int,
    reset: Boolean,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) return
    postsApi.getUserPosts(userId, page).fold(
        onSuccess = { loaded ->
            val held = if (reset) emptyList() else posts.value
            val heldIds = held.map { it.id }.toSet()
            posts.value = held + loaded.posts.filter { it.id !in heldIds }
            postsPageIndex.value = page
            isPostsLastPage.value = loaded.isLastPageEmpty || loaded.posts.isEmpty()
            postsState.value = if (posts.value.isEmpty()) "Публикаций пока нет" else ""
        },
        onFailure = { postsState.value = "Не удалось загрузить публикации" },
    )
}

/** Loads the profile's events; the viewer sees all of their own events and the public ones of others. */
internal suspend fun loadProfileEvents(
    viewerUserId: String,
    eventsApi: BackendEventsApi,
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
    profileEvents: MutableState<List<UserEventSummary>>,
    profileEventsState: MutableState<String>,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) return
    eventsApi.getUserEvents(userId, onlyPublic = userId != viewerUserId.trim()).fold(
        onSuccess = { page ->
            profileEvents.value = page.events
            profileEventsState.value = ""
        },
        onFailure = { profileEventsState.value = "Не удалось загрузить события" },
    )
}

/** Loads the profile's active stories; a failed request keeps those held. */
internal suspend fun loadStories(
    viewerUserId: String,
    storiesApi: BackendStoriesApi,
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
    userStories: MutableState<List<StoryListItem>>,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) return
    storiesApi.getUserStories(userId, viewerUserId).onSuccess { userStories.value = it }
}

/** Loads the profile's story highlights; a failed request keeps those held. */
internal suspend fun loadHighlights(
    viewerUserId: String,
    storiesApi: BackendStoriesApi,
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
    profileHighlights: MutableState<List<StoryHighlight>>,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) return
    storiesApi.getStoryHighlights(userId).onSuccess { profileHighlights.value = it }
}

/** Loads the live stream the profile's user hosts now, or null when there is none. */
internal suspend fun loadActiveLive(
    viewerUserId: String,
    liveApi: BackendLiveApi,
    inputHandle: String,
    userApi: BackendUserApi,
    resolvedUserId: MutableState<String?>,
    activeLive: MutableState<LiveStream?>,
) {
    val userId = resolvePublicProfileUserId(inputHandle, userApi, resolvedUserId)
    if (userId.isEmpty()) return
    liveApi.getProfileStream(userId, viewerUserId).onSuccess { live ->
        activeLive.value = live?.takeIf { it.isActive }
    }
}
