/*
 * Unblocks a user from a public profile screen, then refreshes that screen's state. It calls the
 * user API and shows a toast for a failed call, an unchanged result or a success. On success it
 * clears both block flags in the local relation state, then awaits four reloads in turn: relation
 * state, stories, posts and events. All screen state comes in as caller-owned Compose MutableState
 * holders that this function and the loaders write into.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendStoriesApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.ProfileRelationState
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

internal suspend fun unblockPublicProfileUser(
    userApi: BackendUserApi,
    normalizedViewerId: String,
    targetUserId: String,
    context: Context,
    relationState: MutableState<ProfileRelationState?>,
    viewerUserId: String,
    inputHandle: String,
    resolvedUserId: MutableState<String?>,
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
    storiesApi: BackendStoriesApi,
    postsApi: BackendPostsApi,
    eventsApi: BackendEventsApi,
    isProfileActionInFlight: MutableState<Boolean>
) {
    // The in-flight flag is cleared only after the unblock call and all reloads have finished
    try {
        // A failed Result shows an error toast and returns from the whole function through the
        // labelled return, so nothing is reloaded; the finally block still runs.
        val changed = userApi.unblockUser(normalizedViewerId, targetUserId)
            .getOrElse {
                Toast.makeText(context, "Ошибка разблокировки", Toast.LENGTH_SHORT).show()
                return@unblockPublicProfileUser
            }
        // A successful call that returns false means nothing changed; it gets its own toast and
        // ends the function below without touching local state.
        val openedNow = if (!changed) {
            Toast.makeText(context, "Не удалось разблокировать пользователя", Toast.LENGTH_SHORT).show()
            false
        } else {
            Toast.makeText(context, "Пользователь разблокирован", Toast.LENGTH_SHORT).show()
            val rel = relationState.value
            // copy flips both block flags before any reload, so the screen can show the profile as
            // unblocked right away; a null relation state stays null.
            relationState.value = rel?.copy(isUserBlocked = false, isCurrentUserBlocked = false)
            true
        }

        // Only a confirmed change goes on to the network reloads; an unchanged result returns
        // here, again through the finally block.
        if (!openedNow) {
            return
        }

        // The relation state is fetched again first, so the later loaders run after the flags set
        // above have been replaced by server data.
        loadRelationState(
            viewerUserId = viewerUserId,
            userApi = userApi,
            inputHandle = inputHandle,
            resolvedUserId = resolvedUserId,
            relationState = relationState,
            viewerFollowingIds = viewerFollowingIds,
            followRequestedIds = followRequestedIds,
            profile = profile,
            userStories = userStories,
            profileHighlights = profileHighlights,
            posts = posts,
            postsState = postsState,
            postsPageIndex = postsPageIndex,
            isPostsLastPage = isPostsLastPage,
            isPostsLoadingMore = isPostsLoadingMore,
            profileEvents = profileEvents,
            profileEventsState = profileEventsState,
            context = context
        )
        loadStories(
            viewerUserId = viewerUserId,
            storiesApi = storiesApi,
            inputHandle = inputHandle,
            userApi = userApi,
            resolvedUserId = resolvedUserId,
            userStories = userStories
        )
        // Asking for page 0 with reset set restarts the post list from the first page rather than
        // adding to pages loaded earlier.
        loadPosts(
            postsApi = postsApi,
            inputHandle = inputHandle,
            userApi = userApi,
            resolvedUserId = resolvedUserId,
            posts = posts,
            postsState = postsState,
            postsPageIndex = postsPageIndex,
            isPostsLastPage = isPostsLastPage,
            context = context,
            profile = profile,
            page = 0,
            reset = true
        )
        loadProfileEvents(
            viewerUserId = viewerUserId,
            eventsApi = eventsApi,
            inputHandle = inputHandle,
            userApi = userApi,
            resolvedUserId = resolvedUserId,
            profileEvents = profileEvents,
            profileEventsState = profileEventsState
        )
    } finally {
        // Runs on every exit, including the early returns and any exception or cancellation from
        // the suspend calls.
        isProfileActionInFlight.value = false
    }
}
