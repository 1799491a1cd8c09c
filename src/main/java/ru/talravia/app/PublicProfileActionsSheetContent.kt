/*
 * Renders the action sheet for someone else's public profile and starts block or report requests
 * from it. The block and report buttons check things in the same order. Each hides the sheet,
 * ignores the tap while isProfileActionInFlight is true, and resolves the target id. It rejects an
 * empty or self target with a toast, then sets the in-flight flag before launching a coroutine on
 * scope. The flag is the only guard shared by both actions, and each suspend call is handed the
 * flag along with the ids and state holders it needs.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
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

// Bottom sheet content of a public profile: block, report and close actions.
internal class PublicProfileActionsSheetContent(
    private val viewerUserId: String,
    private val context: Context,
    private val scope: CoroutineScope,
    private val userApi: BackendUserApi,
    private val inputHandle: String,
    private val viewerFollowingIds: MutableState<Set<String>>,
    private val followRequestedIds: MutableState<Set<String>>,
    private val storiesApi: BackendStoriesApi,
    private val postsApi: BackendPostsApi,
    private val eventsApi: BackendEventsApi,
    private val showProfileActionsSheet: MutableState<Boolean>,
    private val isProfileActionInFlight: MutableState<Boolean>,
    private val resolvedUserId: MutableState<String?>,
    private val profile: MutableState<PublicUserSummary?>,
    private val relationState: MutableState<ProfileRelationState?>,
    private val userStories: MutableState<List<StoryListItem>>,
    private val profileHighlights: MutableState<List<StoryHighlight>>,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val postsState: MutableState<String>,
    private val postsPageIndex: MutableState<Int>,
    private val isPostsLastPage: MutableState<Boolean>,
    private val isPostsLoadingMore: MutableState<Boolean>,
    private val profileEvents: MutableState<List<UserEventSummary>>,
    private val profileEventsState: MutableState<String>
) {
    /**
     * As an operator, the instance can be called like a composable function. Each recomposition
     * reads the MutableState holders passed to the constructor, so the buttons always act on the
     * current profile state.
     */
    @Composable
    operator fun invoke(modalBottomSheetScope: ColumnScope) {
        // The outer column stacks the grouped block/report card and the separate close button, 8dp
        // apart.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // clip comes before background, so the fill is drawn inside the 14dp rounded shape and
            // not as a square behind it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(TalraviaAdaptiveColors.fieldBackground())
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // The sheet is hidden before the in-flight check, so a tap during a pending
                    // action still closes the sheet but starts nothing. The target id comes from
                    // resolvedUserId, or from profile.value?.id only when resolvedUserId is null.
                    // A non-null blank resolvedUserId therefore gives an empty id. For example,
                    // resolvedUserId = null and profile id " u42 " give target " u42 ", which is
                    // trimmed to "u42".
                    TextButton(
                        onClick = {
                            showProfileActionsSheet.value = false
                            if (isProfileActionInFlight.value) return@TextButton
                            val viewer = viewerUserId.trim()
                            val target = resolvedUserId.value ?: profile.value?.id.orEmpty()
                            val userId = target.trim()
                            if (viewer.isEmpty() || userId.isEmpty()) {
                                // Reached when the trimmed viewer id or the trimmed target id is
                                // empty. This covers a missing profile and a blank resolvedUserId.
                                Toast.makeText(context, "Не удалось определить пользователя", Toast.LENGTH_SHORT).show()
                                // The in-flight flag has not been set yet, so a later tap can try
                                // again.
                                return@TextButton
                            }
                            if (viewer == userId) {
                                // Both ids are trimmed before comparing, so a viewer "u42" and a
                                // target " u42 " count as the same user and the block is refused.
                                Toast.makeText(context, "Нельзя заблокировать себя", Toast.LENGTH_SHORT).show()
                                return@TextButton
                            }
                            isProfileActionInFlight.value = true
                            scope.launch {
                                // This call receives the trimmed viewer id as viewerUserId and the
                                // untrimmed constructor value as viewerUserIdProp. It also gets
                                // every posts, stories, highlights, events, relation and
                                // follow-set holder, plus the three content APIs. It runs in scope
                                // after onClick has returned.
                                blockProfileUser(
                                    userApi = userApi,
                                    viewerUserId = viewer,
                                    targetUserId = userId,
                                    relationState = relationState,
                                    context = context,
                                    viewerUserIdProp = viewerUserId,
                                    inputHandle = inputHandle,
                                    resolvedUserId = resolvedUserId,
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
                                    storiesApi = storiesApi,
                                    postsApi = postsApi,
                                    eventsApi = eventsApi,
                                    isProfileActionInFlight = isProfileActionInFlight
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { PublicProfileBlockButtonText(relationState) }
                    // The divider separates the two destructive actions inside the shared rounded
                    // card.
                    HorizontalDivider(color = TalraviaAdaptiveColors.secondaryText())
                    // The report button uses the same guard sequence as block; only the
                    // self-report toast text and the launched call differ.
                    TextButton(
                        onClick = {
                            showProfileActionsSheet.value = false
                            if (isProfileActionInFlight.value) return@TextButton
                            val viewer = viewerUserId.trim()
                            val target = resolvedUserId.value ?: profile.value?.id.orEmpty()
                            val userId = target.trim()
                            if (viewer.isEmpty() || userId.isEmpty()) {
                                // Shown when the viewer id or the target id is empty after
                                // trimming, as for block.
                                Toast.makeText(context, "Не удалось определить пользователя", Toast.LENGTH_SHORT).show()
                                return@TextButton
                            }
                            if (viewer == userId) {
                                // The self check uses trimmed ids here too.
                                Toast.makeText(context, "Нельзя пожаловаться на себя", Toast.LENGTH_SHORT).show()
                                return@TextButton
                            }
                            isProfileActionInFlight.value = true
                            scope.launch {
                                // Unlike blocking, reporting is given only the API, the two
                                // trimmed ids, the context and the in-flight flag, so no profile
                                // content state is passed to it.
                                reportUserAction(
                                    userApi = userApi,
                                    currentUserId = viewer,
                                    targetUserId = userId,
                                    context = context,
                                    isProfileActionInFlight = isProfileActionInFlight
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { reportButtonLabel() }
                }
            }
            // The close button sits outside the card and only hides the sheet. It does not check
            // isProfileActionInFlight, so it works even while a block or report is pending.
            TextButton(
                onClick = { showProfileActionsSheet.value = false },
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(TalraviaAdaptiveColors.fieldBackground())
            ) { closeButtonLabel() }
        }
    }
}
