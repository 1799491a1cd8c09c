/*
 * Toggles whether the signed-in user blocks the viewed profile and keeps the screen's shared
 * Compose state in step with the outcome. blockProfileUser builds a PublicProfileBlockToggleAction
 * from the screen's state holders and calls run once. run reads relationState to choose unblock or
 * block, calls BackendUserApi and shows a toast. On a confirmed block it rewrites relationState
 * and clears the follow sets and loaded content. On a confirmed unblock it reloads relation,
 * stories, posts and events in that order. Every exit from run clears isProfileActionInFlight.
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

/**
 * Holds the same MutableState objects the screen reads, so every write here updates the screen
 * directly. currentUserId is the blocker id sent to the API, while viewerUserId is only passed on
 * to the reload helpers.
 */
internal class PublicProfileBlockToggleAction(
    private val userApi: BackendUserApi,
    private val currentUserId: String,
    private val targetUserId: String,
    private val relationState: MutableState<ProfileRelationState?>,
    private val context: Context,
    private val viewerUserId: String,
    private val inputHandle: String,
    private val resolvedUserId: MutableState<String?>,
    private val viewerFollowingIds: MutableState<Set<String>>,
    private val followRequestedIds: MutableState<Set<String>>,
    private val profile: MutableState<PublicUserSummary?>,
    private val userStories: MutableState<List<StoryListItem>>,
    private val profileHighlights: MutableState<List<StoryHighlight>>,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val postsState: MutableState<String>,
    private val postsPageIndex: MutableState<Int>,
    private val isPostsLastPage: MutableState<Boolean>,
    private val isPostsLoadingMore: MutableState<Boolean>,
    private val profileEvents: MutableState<List<UserEventSummary>>,
    private val profileEventsState: MutableState<String>,
    private val storiesApi: BackendStoriesApi,
    private val postsApi: BackendPostsApi,
    private val eventsApi: BackendEventsApi,
    private val isProfileActionInFlight: MutableState<Boolean>,
) {
    /**
     * Must be called from a coroutine. Each call sends one block or unblock request and, only when
     * the backend confirms the change, updates the shared state to match.
     */
    suspend fun run() {
        try {
            // A null relationState counts as not blocked, so a profile whose relation has not
            // loaded yet takes the block branch.
            val alreadyBlocked = relationState.value?.isUserBlocked == true
            if (alreadyBlocked) {
                val result = userApi.unblockUser(
                    blockerUserId = currentUserId,
                    blockedUserId = targetUserId,
                )
                // isSuccess only says the request completed; the Boolean it carries decides
                // whether the relation actually changed.
                if (result.isSuccess) {
                    // A success whose value comes back null is treated like false, so the failure
                    // toast shows and no state is touched.
                    val unblocked = result.getOrNull() ?: false
                    Toast.makeText(
                        context,
                        if (unblocked) "Пользователь разблокирован" else "Не удалось разблокировать пользователя",
                        Toast.LENGTH_SHORT,
                    ).show()
                    if (unblocked) {
                        // The flags are cleared before the reloads so the button label flips at
                        // once. If relationState has become null in the meantime, copy is skipped
                        // and it stays null.
                        relationState.value = relationState.value?.copy(
                            isUserBlocked = false,
                            isCurrentUserBlocked = false,
                        )
                        // Reload everything that was hidden while the user was blocked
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
                            context = context,
                        )
                        // The reload helpers run one after another and share the same
                        // resolvedUserId state, so a value written by an earlier call is visible
                        // to the later ones.
                        loadStories(
                            viewerUserId = viewerUserId,
                            storiesApi = storiesApi,
                            inputHandle = inputHandle,
                            userApi = userApi,
                            resolvedUserId = resolvedUserId,
                            userStories = userStories,
                        )
                        // Posts are requested again starting from page 0 with reset set, rather
                        // than from the page index held before.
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
                            reset = true,
                        )
                        loadProfileEvents(
                            viewerUserId = viewerUserId,
                            eventsApi = eventsApi,
                            inputHandle = inputHandle,
                            userApi = userApi,
                            resolvedUserId = resolvedUserId,
                            profileEvents = profileEvents,
                            profileEventsState = profileEventsState,
                        )
                    }
                } else {
                    // A failed request leaves relationState and all loaded content unchanged; only
                    // the error toast shows.
                    Toast.makeText(
                        context,
                        "Ошибка разблокировки",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            } else {
                val result = userApi.blockUser(
                    blockerUserId = currentUserId,
                    blockedUserId = targetUserId,
                )
                if (result.isSuccess) {
                    val blocked = result.getOrNull() ?: false
                    Toast.makeText(
                        context,
                        if (blocked) "Пользователь заблокирован" else "Не удалось заблокировать пользователя",
                        Toast.LENGTH_SHORT,
                    ).show()
                    if (blocked) {
                        // Built from scratch rather than copied, so it also applies when
                        // relationState was still null. Every permission is denied, and both
                        // denial reasons carry the same value.
                        relationState.value = ProfileRelationState(
                            isUserBlocked = true,
                            isCurrentUserBlocked = false,
                            isFollowing = false,
                            isFollowRequested = false,
                            canViewPrivateProfile = false,
                            canCall = false,
                            callDeniedReason = "you_blocked_user",
                            canMessage = false,
                            messageDeniedReason = "you_blocked_user",
                        )
                        // Removing the target from both id sets keeps follow indicators in line
                        // with isFollowing = false. Subtracting an id that is absent leaves the
                        // set's contents unchanged.
                        viewerFollowingIds.value = viewerFollowingIds.value - targetUserId
                        followRequestedIds.value = followRequestedIds.value - targetUserId
                        // Receives the same content state holders plus targetUserId, so the
                        // profile data loaded before the block can be cleared from the screen.
                        clearProfileContentForBlockedRelation(
                            resolvedUserId = resolvedUserId,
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
                            context = context,
                            targetUserId = targetUserId,
                        )
                    }
                } else {
                    // Mirrors the unblock failure path: only a toast, with no state changes.
                    Toast.makeText(
                        context,
                        "Ошибка блокировки",
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        } finally {
            // run only clears the flag, and does so on every exit path, including exceptions and
            // coroutine cancellation, so the action can be triggered again.
            isProfileActionInFlight.value = false
        }
    }
}

/**
 * Block action of the profile's actions sheet: runs [PublicProfileBlockToggleAction] as
 * [viewerUserId] (trimmed) on [targetUserId]; [viewerUserIdProp] is the screen's viewer id as given.
 */
internal suspend fun blockProfileUser(
    userApi: BackendUserApi,
    viewerUserId: String,
    targetUserId: String,
    relationState: MutableState<ProfileRelationState?>,
    context: Context,
    viewerUserIdProp: String,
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
    isProfileActionInFlight: MutableState<Boolean>,
) {
    // Arguments are positional. viewerUserId becomes the action's currentUserId, the blocker sent
    // to the API, and viewerUserIdProp becomes its viewerUserId, used only for the reloads.
    PublicProfileBlockToggleAction(
        userApi, viewerUserId, targetUserId, relationState, context, viewerUserIdProp, inputHandle,
        resolvedUserId, viewerFollowingIds, followRequestedIds, profile, userStories, profileHighlights,
        posts, postsState, postsPageIndex, isPostsLastPage, isPostsLoadingMore, profileEvents,
        profileEventsState, storiesApi, postsApi, eventsApi, isProfileActionInFlight,
    ).run()
}
