/*
 * Draws the action row under a public profile header and turns taps on its buttons into backend
 * calls. Everything it shows or acts on comes in through the constructor. Plain values and flags
 * are fixed for this composition, and MutableState holders are handed on unchanged to the suspend
 * helpers. Each button builds its click handler with remember. The handler checks that both ids
 * are set and differ, marks its own in-flight state synchronously, and then launches
 * unblockPublicProfileUser, followToggle or openPublicProfilePrivateChat on the given coroutine
 * scope.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendChatsApi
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
 * Action buttons row of the public profile: either an unblock button,
 * or follow and message buttons when the viewer is not blocked by the user.
 */
internal class PublicProfileStubScreenItemContent(
    private val isUserBlockedByViewer: Boolean,
    private val normalizedViewerId: String,
    private val targetUserId: String,
    private val coroutineScope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val context: Context,
    private val inputHandle: String,
    private val viewerUserId: String,
    private val viewerFollowingIds: MutableState<Set<String>>,
    private val followRequestedIds: MutableState<Set<String>>,
    private val storiesApi: BackendStoriesApi,
    private val postsApi: BackendPostsApi,
    private val eventsApi: BackendEventsApi,
    private val isViewerBlockedByUser: Boolean,
    private val isFollowing: Boolean,
    private val isFollowRequested: Boolean,
    private val stroke: Color,
    private val isFollowInFlight: Boolean,
    private val followInFlightIds: MutableState<Set<String>>,
    private val messageInFlight: MutableState<Boolean>,
    private val profileActionAlertContent: MutableState<TalraviaActionAlertContent?>,
    private val chatsApi: BackendChatsApi,
    private val onOpenPrivateChat: (String, String) -> Unit,
    private val isProfileActionInFlight: MutableState<Boolean>,
    private val relationState: MutableState<ProfileRelationState?>,
    private val resolvedUserId: MutableState<String?>,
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
    private val followButtonLabel: String,
) {
    // Declared on LazyItemScope, so it can only be called from inside a lazy list item, although
    // the receiver is not otherwise used here. The branches are exclusive. A viewer who blocked
    // the user sees one full-width unblock button. A viewer the user has not blocked sees two
    // buttons. When only the user has blocked the viewer, the row stays empty apart from its
    // padding.
    @Composable
    fun LazyItemScope.Content() {
        // There is 20dp of padding on each side and 10dp between children, so on a 400dp wide item
        // each weighted button below gets (400 - 40 - 10) / 2 = 175dp.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Checked first, so when both block flags are true only the unblock button appears.
            if (isUserBlockedByViewer) {
                // remember keeps one lambda instance until a key changes. MutableState keys are
                // compared as holder objects, not by their value, so a new value does not rebuild
                // the lambda. The lambda reads .value at tap time and therefore still sees current
                // state.
                val handleUnblockClick =
                    remember(
                        normalizedViewerId,
                        targetUserId,
                        coroutineScope,
                        userApi,
                        context,
                        inputHandle,
                        viewerUserId,
                        viewerFollowingIds,
                        followRequestedIds,
                        storiesApi,
                        postsApi,
                        eventsApi,
                    ) {
                        {
                            // Taps are ignored when either id is blank, when the viewer is on
                            // their own profile (for example both ids "u1"), or while an earlier
                            // profile action is still running.
                            if (normalizedViewerId.isNotBlank() &&
                                targetUserId.isNotBlank() &&
                                normalizedViewerId != targetUserId &&
                                !isProfileActionInFlight.value
                            ) {
                                // Set before launching, so a quick second tap fails the check
                                // above even before the coroutine starts. Nothing in this row
                                // clears it; the holder is handed to unblockPublicProfileUser as
                                // its last argument.
                                isProfileActionInFlight.value = true
                                // The suspend work runs in the caller-supplied scope, so that
                                // scope's lifetime, not this row's, bounds the request.
                                coroutineScope.launch {
                                    // Receives the ids, the user, stories, posts and events APIs,
                                    // and every profile state holder: relation, resolved id,
                                    // following and requested sets, profile, stories, highlights,
                                    // posts with their paging flags, and events.
                                    unblockPublicProfileUser(
                                        userApi,
                                        normalizedViewerId,
                                        targetUserId,
                                        context,
                                        relationState,
                                        viewerUserId,
                                        inputHandle,
                                        resolvedUserId,
                                        viewerFollowingIds,
                                        followRequestedIds,
                                        profile,
                                        userStories,
                                        profileHighlights,
                                        posts,
                                        postsState,
                                        postsPageIndex,
                                        isPostsLastPage,
                                        isPostsLoadingMore,
                                        profileEvents,
                                        profileEventsState,
                                        storiesApi,
                                        postsApi,
                                        eventsApi,
                                        isProfileActionInFlight,
                                    )
                                }
                            }
                        }
                    }
                // This box takes the full row width because it is the only child. enabled mirrors
                // the in-flight flag, so the box stops reacting during a request on top of the
                // guard inside the handler.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .background(Color(0xFF0A84FF))
                            .clickable(
                                enabled = !isProfileActionInFlight.value,
                                onClick = handleUnblockClick,
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Разблокировать",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else if (!isViewerBlockedByUser) {
                // isFollowing is a key, so the lambda is rebuilt when it changes and the value
                // handed to followToggle matches the latest recomposition rather than the first
                // one.
                val handleFollowClick =
                    remember(
                        normalizedViewerId,
                        targetUserId,
                        isFollowInFlight,
                        followInFlightIds,
                        coroutineScope,
                        isFollowing,
                        userApi,
                        viewerFollowingIds,
                        followRequestedIds,
                        context,
                    ) {
                        {
                            // The same guard as the unblock path, but the in-flight check uses the
                            // per-user entry in followInFlightIds rather than a shared flag.
                            if (normalizedViewerId.isNotBlank() &&
                                targetUserId.isNotBlank() &&
                                normalizedViewerId != targetUserId &&
                                targetUserId !in followInFlightIds.value
                            ) {
                                // The in-flight set is replaced rather than changed in place.
                                // Assigning a new set to value is what notifies Compose. The guard
                                // above reads the current set, so a second tap before the row
                                // recomposes already sees this user as in flight.
                                followInFlightIds.value = followInFlightIds.value + targetUserId
                                coroutineScope.launch {
                                    // Gets isFollowing as captured when this lambda was last
                                    // rebuilt, along with the following, requested and in-flight
                                    // sets.
                                    followToggle(
                                        isFollowing,
                                        userApi,
                                        normalizedViewerId,
                                        targetUserId,
                                        context,
                                        viewerFollowingIds,
                                        followRequestedIds,
                                        followInFlightIds,
                                    )
                                }
                            }
                        }
                    }
                // weight(1f) on both this box and the message box splits the space left after
                // spacing equally. There is no enabled flag here, so repeat taps reach the handler
                // and are dropped by its in-flight check. The box is filled blue only when neither
                // following nor requested. For example, isFollowing false with isFollowRequested
                // true gives a transparent box with only the stroke border.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(56.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .background(
                                if (isFollowing || isFollowRequested) Color.Transparent else Color(0xFF0A84FF),
                            )
                            .border(1.dp, stroke, RoundedCornerShape(11.dp))
                            .clickable(onClick = handleFollowClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // The label text comes from the caller. Its colour follows the same condition
                    // as the background so it stays readable: primary text on the transparent
                    // variant and white on blue.
                    Text(
                        text = followButtonLabel,
                        color =
                            if (isFollowing || isFollowRequested) {
                                // Resolved through TalraviaAdaptiveColors rather than a fixed
                                // value, because the transparent box shows whatever surface lies
                                // behind it.
                                TalraviaAdaptiveColors.primaryText()
                            } else {
                                Color.White
                            },
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // onOpenPrivateChat is a key, so a new navigation callback from the caller
                // produces a new handler instead of one that calls a stale callback.
                val handleMessageClick =
                    remember(
                        normalizedViewerId,
                        targetUserId,
                        messageInFlight,
                        coroutineScope,
                        inputHandle,
                        userApi,
                        viewerUserId,
                        viewerFollowingIds,
                        followRequestedIds,
                        profileActionAlertContent,
                        chatsApi,
                        onOpenPrivateChat,
                    ) {
                        {
                            // Same id and self checks as the other buttons. messageInFlight is a
                            // single boolean rather than a per-user set, so only one chat-opening
                            // request from this row can be pending at a time.
                            if (normalizedViewerId.isNotBlank() &&
                                targetUserId.isNotBlank() &&
                                normalizedViewerId != targetUserId &&
                                !messageInFlight.value
                            ) {
                                // Marked before launch, like the unblock flag, so a double tap
                                // cannot start two requests. It is passed to
                                // openPublicProfilePrivateChat as its last argument.
                                messageInFlight.value = true
                                coroutineScope.launch {
                                    // Gets the target id and the chat-opening callback, userApi
                                    // and chatsApi, and the alert holder. It also receives the
                                    // same profile state holders the unblock path passes.
                                    openPublicProfilePrivateChat(
                                        targetUserId,
                                        onOpenPrivateChat,
                                        viewerUserId,
                                        userApi,
                                        inputHandle,
                                        resolvedUserId,
                                        relationState,
                                        viewerFollowingIds,
                                        followRequestedIds,
                                        profile,
                                        userStories,
                                        profileHighlights,
                                        posts,
                                        postsState,
                                        postsPageIndex,
                                        isPostsLastPage,
                                        isPostsLoadingMore,
                                        profileEvents,
                                        profileEventsState,
                                        context,
                                        profileActionAlertContent,
                                        chatsApi,
                                        messageInFlight,
                                    )
                                }
                            }
                        }
                    }
                // Outlined only and never filled, so it draws the item's own surface behind the
                // stroke whatever the follow state is.
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .height(56.dp)
                            .clip(RoundedCornerShape(11.dp))
                            .border(1.dp, stroke, RoundedCornerShape(11.dp))
                            .clickable(onClick = handleMessageClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // No colour is given, so the text takes the ambient content colour instead of
                    // the explicit white or primary choice used on the follow label.
                    Text(
                        text = "Написать",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
