/*
 * Handles the message action on a public profile. It first reloads the relation state through
 * loadRelationState, passing along all the profile, story, post and event states. It then stops
 * with an alert if messaging is denied or if no chat ID can be resolved, and otherwise hands the
 * chat ID and target to onOpenPrivateChat. messageInFlight is reset to false in the finally block,
 * so the early returns also reset it.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendChatsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.ProfileRelationState
import ru.talravia.core.network.PublicUserSummary
import ru.talravia.core.network.StoryHighlight
import ru.talravia.core.network.StoryListItem
import ru.talravia.core.network.UserEventSummary

/**
 * Reloads the relation state and, if messaging is allowed, opens the private chat with [targetUserId];
 * otherwise shows the denial reason as an alert.
 */
internal suspend fun openPublicProfilePrivateChat(
    targetUserId: String,
    onOpenPrivateChat: ((String, String) -> Unit)?,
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
    profileActionAlertContent: MutableState<TalraviaActionAlertContent?>,
    chatsApi: BackendChatsApi,
    messageInFlight: MutableState<Boolean>,
) {
    try {
        // loaded may be null. In that case the denial check below produces null, and the code goes
        // on to resolve the chat instead of stopping.
        val loaded = loadRelationState(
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
        // A reason text is produced only when a relation was loaded and canMessage is false. The
        // server's reason is mapped to a user message, with the given fallback text.
        val denied = loaded?.takeIf { !it.canMessage }?.let { rel ->
            userMessageForDirectMessageDeniedReason(
                rel.messageDeniedReason,
                fallback = "Пользователь ограничил входящие сообщения",
            )
        }
        // isNullOrBlank treats three cases as allowed: a null relation, messaging permitted, and a
        // mapped reason that comes out blank. In all three the chat is opened.
        if (!denied.isNullOrBlank()) {
            profileActionAlertContent.value = buildActionAlertContent(denied)
            return
        }
        val cid = resolvePrivateChatId(
            viewerUserId = viewerUserId,
            chatsApi = chatsApi,
            targetUserId = targetUserId,
        )
        // A blank ID from resolvePrivateChatId counts as failure, so the callback never receives
        // an empty chat ID.
        if (cid.isBlank()) {
            profileActionAlertContent.value = buildActionAlertContent("Не удалось открыть чат")
            return
        }
        // If no callback was supplied, nothing opens, but the in-flight flag is still cleared by
        // the finally block.
        onOpenPrivateChat?.invoke(cid, targetUserId)
    } finally {
        // This runs after success, after either early return, and when an exception escapes.
        messageInFlight.value = false
    }
}
