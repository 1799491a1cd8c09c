/*
 * Renders one page of a reel pager. It looks up the reel at this page index in the shared reel
 * list and derives display flags from shared maps keyed by author id or reel id. It then hands
 * those flags and a set of action callbacks to ReelImmersivePage. Each backend action follows the
 * same order: require a non-blank trimmed viewer id, skip the action if its key is already in the
 * matching in-flight set, add the key, then launch a helper on the given coroutine scope. The
 * helpers get the MutableState holders themselves, not snapshots, so they can update the shared
 * maps and in-flight sets once the request finishes.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.ReelFeedItem

/**
 * Most parameters are state holders shared with the caller and with sibling pages. A change made
 * here, such as adding an in-flight id, is therefore visible to every page that reads the same
 * holder.
 */
@Composable
internal fun PagerScope.ProfileReelsPage(
    page: Int,
    userId: String,
    followInFlightIdsState: MutableState<Set<String>>,
    coroutineScope: CoroutineScope,
    followStatesState: MutableState<Map<String, Boolean>>,
    userApi: BackendUserApi,
    followRequestedStatesState: MutableState<Map<String, Boolean>>,
    context: Context,
    actionState: MutableState<String>,
    likeInFlightIdsState: MutableState<Set<String>>,
    reelsApi: BackendReelsApi,
    likeStatesState: MutableState<Map<String, Boolean>>,
    likeCountsState: MutableState<Map<String, Int>>,
    saveInFlightIdsState: MutableState<Set<String>>,
    saveStatesState: MutableState<Map<String, Boolean>>,
    messageInFlightIdsState: MutableState<Set<String>>,
    chatsApi: BackendChatsApi,
    onOpenPrivateChat: (String, String) -> Unit,
    shareSourceReelId: MutableState<String?>,
    shareQuery: MutableState<String>,
    showShareTargetDialog: MutableState<Boolean>,
    isShareTargetsLoading: MutableState<Boolean>,
    shareTargets: MutableState<List<ForwardTargetOption>>,
    publicWebBaseUrl: String,
    menuInFlightIdsState: MutableState<Set<String>>,
    reelsState: MutableState<List<ReelFeedItem>>,
    pagerState: PagerState,
    postsApi: BackendPostsApi,
    loadedPostIds: MutableState<List<String>>,
    onPostDeleted: (String) -> Unit,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPostLikes: (String) -> Unit,
    commentsSheetPostIdState: MutableState<String>,
    authorHandlesState: MutableState<Map<String, String>>,
    authorAvatarsState: MutableState<Map<String, String>>,
    authorProfilesState: MutableState<Map<String, PublicUserSummary>>,
    activeReelIndexState: State<Int>
) {
    // Delegating through `by` reads each holder's value during composition, so any change to these
    // holders recomposes the page. `var` is used only for the holders this page writes itself: the
    // four in-flight sets and the comments-sheet id.
    var followInFlightIds by followInFlightIdsState
    val followStates by followStatesState
    val followRequestedStates by followRequestedStatesState
    var likeInFlightIds by likeInFlightIdsState
    val likeStates by likeStatesState
    val likeCounts by likeCountsState
    var saveInFlightIds by saveInFlightIdsState
    val saveStates by saveStatesState
    var messageInFlightIds by messageInFlightIdsState
    var menuInFlightIds by menuInFlightIdsState
    val reels by reelsState
    var commentsSheetPostId by commentsSheetPostIdState
    val authorHandles by authorHandlesState
    val authorAvatars by authorAvatarsState
    val authorProfiles by authorProfilesState
    val activeReelIndex by activeReelIndexState

    // After the reel list shrinks, for example when a reel is removed, a page index past the new
    // end renders nothing instead of throwing.
    val reel = reels.getOrNull(page) ?: return
    val authorHandle = authorHandles[reel.userId].orEmpty()
    // Falls back to the author's id when no handle is known yet
    val profileTarget = authorHandle.ifBlank { reel.userId.trim() }
    val authorAvatarUrl = authorAvatars[reel.userId]
    // Comparing with `== true` turns a missing profile (null) into false. The same pattern below
    // treats absent follow, like and save entries as false.
    val authorVerified = authorProfiles[reel.userId]?.isVerified == true
    val authorAdmin = authorProfiles[reel.userId]?.isAdmin == true
    val reelFollowing = followStates[reel.userId] == true
    val reelFollowRequested = followRequestedStates[reel.userId] == true
    val reelFollowInFlight = reel.userId in followInFlightIds
    val isCurrentReel = page == activeReelIndex
    // Video is rendered for the active page and the one after it. With activeReelIndex 3, pages 3
    // and 4 render video and page 5 does not. Only page 3 counts as current.
    val shouldRenderVideo = isCurrentReel || page == activeReelIndex + 1
    val reelLiked = likeStates[reel.id] == true
    // A locally tracked count replaces the reel's own likesCount once present, and the result is
    // clamped. A stored -1 displays as 0.
    val reelLikesCount = (likeCounts[reel.id] ?: reel.likesCount).coerceAtLeast(0)
    val reelLikeInFlight = reel.id in likeInFlightIds
    val reelSaved = saveStates[reel.id] == true
    val reelSaveInFlight = reel.id in saveInFlightIds
    val reelMessageInFlight = reel.userId in messageInFlightIds
    val reelMenuInFlight = reel.id in menuInFlightIds
    // Only the viewer id is trimmed here. reel.userId is compared as stored, and the same holds in
    // the follow, message and delete guards.
    val isOwnReel = reel.userId == userId.trim()
    ReelImmersivePage(
        modifier = Modifier.fillMaxSize(),
        reel = reel,
        authorHandle = authorHandle,
        authorAvatarUrl = authorAvatarUrl,
        authorVerified = authorVerified,
        authorAdmin = authorAdmin,
        isFollowing = reelFollowing,
        isFollowRequested = reelFollowRequested,
        isFollowInFlight = reelFollowInFlight,
        isCurrentReel = isCurrentReel,
        shouldRenderVideo = shouldRenderVideo,
        isLiked = reelLiked,
        likesCount = reelLikesCount,
        isLikeInFlight = reelLikeInFlight,
        isSaved = reelSaved,
        isSaveInFlight = reelSaveInFlight,
        isMessageInFlight = reelMessageInFlight,
        isMenuInFlight = reelMenuInFlight,
        isOwnReel = isOwnReel,
        canDeleteReel = isOwnReel,
        onFollow = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.userId != viewerId && reel.userId !in followInFlightIds) {
                // The id is marked synchronously before the coroutine starts. A second tap
                // arriving before the request ends then fails the `!in` check above. Follow is
                // keyed by author id, so every reel by the same author shares this guard.
                followInFlightIds = followInFlightIds + reel.userId
                coroutineScope.launch {
                    followAuthor(
                        reel = reel,
                        userApi = userApi,
                        normalizedUserId = viewerId,
                        followStates = followStatesState,
                        followRequestedStates = followRequestedStatesState,
                        context = context,
                        actionState = actionState,
                        followInFlightIds = followInFlightIdsState
                    )
                }
            }
        },
        onLike = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.id !in likeInFlightIds) {
                // Like is keyed by reel id, so liking one reel does not block likes on other reels
                // by the same author.
                likeInFlightIds = likeInFlightIds + reel.id
                coroutineScope.launch {
                    likeReel(
                        reelsApi = reelsApi,
                        reel = reel,
                        normalizedUserId = viewerId,
                        likeStates = likeStatesState,
                        likeCounts = likeCountsState,
                        context = context,
                        likeInFlightIds = likeInFlightIdsState
                    )
                }
            }
        },
        onSave = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.id !in saveInFlightIds) {
                saveInFlightIds = saveInFlightIds + reel.id
                coroutineScope.launch {
                    saveReel(
                        reelsApi = reelsApi,
                        reel = reel,
                        normalizedUserId = viewerId,
                        saveStates = saveStatesState,
                        actionState = actionState,
                        context = context,
                        saveInFlightIds = saveInFlightIdsState
                    )
                }
            }
        },
        onMessage = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.userId != viewerId && reel.userId !in messageInFlightIds) {
                // Messaging is keyed by author id, like follow. The helper receives the raw userId
                // rather than the trimmed viewerId.
                messageInFlightIds = messageInFlightIds + reel.userId
                coroutineScope.launch {
                    messageAuthor(
                        reel = reel,
                        onOpenPrivateChat = onOpenPrivateChat,
                        userId = userId,
                        chatsApi = chatsApi,
                        context = context,
                        messageInFlightIds = messageInFlightIdsState
                    )
                }
            }
        },
        onShare = {
            openReelSharePicker(
                viewerId = userId,
                coroutineScope = coroutineScope,
                context = context,
                shareSourceReelId = shareSourceReelId,
                shareQuery = shareQuery,
                showShareTargetDialog = showShareTargetDialog,
                chatsApi = chatsApi,
                userApi = userApi,
                shareTargetsLoading = isShareTargetsLoading,
                shareTargets = shareTargets,
                reelId = reel.id
            )
        },
        onCopyLink = {
            copyReelLink(publicWebBaseUrl, context, actionState, reel.id)
        },
        onMenuPreference = { preference ->
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.id !in menuInFlightIds) {
                // Preference changes, menu actions and deletes all use menuInFlightIds keyed by
                // reel id. Only one of these three can run per reel at a time. The pager and the
                // reel list go to the helper, which lets it change which reels are shown.
                menuInFlightIds = menuInFlightIds + reel.id
                coroutineScope.launch {
                    applyReelPreference(
                        reelsApi = reelsApi,
                        reel = reel,
                        normalizedUserId = viewerId,
                        preference = preference,
                        pagerState = pagerState,
                        actionState = actionState,
                        reelsState = reelsState,
                        context = context,
                        menuInFlightIds = menuInFlightIdsState
                    )
                }
            }
        },
        onMenuAction = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.id !in menuInFlightIds) {
                // Same guard as the preference callback. Here no pager or reel list is passed,
                // only the status holder.
                menuInFlightIds = menuInFlightIds + reel.id
                coroutineScope.launch {
                    runReelMenuAction(
                        reelsApi = reelsApi,
                        reel = reel,
                        normalizedUserId = viewerId,
                        actionState = actionState,
                        context = context,
                        menuInFlightIds = menuInFlightIdsState
                    )
                }
            }
        },
        onDelete = {
            val viewerId = userId.trim()
            if (viewerId.isNotBlank() && reel.userId == viewerId && reel.id !in menuInFlightIds) {
                // The identity key and source post id are taken from the reel captured at this
                // composition, before the launch. The helper therefore works on the reel the user
                // tapped, even if the list changes meanwhile.
                val deletedKey = reelIdentityKey(reel)
                val sourcePostId = sourcePostIdForReel(reel)
                // Deletion also requires that the viewer is the author. That matches
                // canDeleteReel, which is derived from isOwnReel.
                menuInFlightIds = menuInFlightIds + reel.id
                coroutineScope.launch {
                    deleteOwnReel(
                        reelsApi = reelsApi,
                        sourcePostId = sourcePostId,
                        reel = reel,
                        normalizedUserId = viewerId,
                        postsApi = postsApi,
                        onBack = onBack,
                        reelsState = reelsState,
                        deletedIdentity = deletedKey,
                        loadedPostIdsState = loadedPostIds,
                        onPostDeleted = onPostDeleted,
                        actionState = actionState,
                        context = context,
                        menuInFlightIds = menuInFlightIdsState
                    )
                }
            }
        },
        onOpenProfile = {
            if (profileTarget.isNotBlank()) {
                // profileTarget is the known handle, or else the trimmed author id. It is blank
                // only when both are blank, and then the tap does nothing.
                onOpenProfile(profileTarget)
            }
        },
        onOpenPostLikes = {
            val sourcePostId = reel.sourcePostId?.trim().orEmpty()
            if (sourcePostId.isNotEmpty()) {
                onOpenPostLikes(sourcePostId)
            } else {
                showToast(context, "Лайки недоступны для этого рилса")
            }
        },
        onOpenComments = {
            val sourcePostId = reel.sourcePostId?.trim().orEmpty()
            if (sourcePostId.isNotEmpty()) {
                // Writing the trimmed source post id into the shared comments-sheet state is the
                // whole action here. No request is made from this page.
                commentsSheetPostId = sourcePostId
            } else {
                showToast(context, "Комментарии недоступны для этого рилса")
            }
        },
        onCycleOptimize = {}
    )
}
