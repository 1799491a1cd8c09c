/*
 * Renders one feed post row. It takes the post at index, lays the shared per-post state maps over
 * the post's own fields, and builds remembered click handlers. All of this goes to
 * FeedHomePostCardIOS. The like and save handlers get the same MutableState holders that this
 * function reads, so their writes recompose the row. Ids in the in-flight sets turn off the
 * matching button until they are removed.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

@Composable
internal fun LazyItemScope.FeedItemContent(
    index: Int,
    items: List<FeedPostPreview>,
    onOpenProfile: (String) -> Unit,
    coroutineScope: CoroutineScope,
    postsApi: BackendPostsApi,
    userId: String,
    context: Context,
    onOpenPostComments: (String) -> Unit,
    publicWebBaseUrl: String,
    onOpenPostLikes: (String) -> Unit,
    authorHandles: MutableState<Map<String, String>>,
    likeCounts: MutableState<Map<String, Int>>,
    commentCounts: MutableState<Map<String, Int>>,
    authorAvatars: MutableState<Map<String, String>>,
    authorProfiles: MutableState<Map<String, PublicUserSummary>>,
    recommendedPostIds: MutableState<Set<String>>,
    activeVideoPostId: MutableState<String?>,
    likeStates: MutableState<Map<String, Boolean>>,
    saveStates: MutableState<Map<String, Boolean>>,
    likeInFlightIds: MutableState<Set<String>>,
    saveInFlightIds: MutableState<Set<String>>,
) {
    // index must be inside items, or this throws IndexOutOfBoundsException.
    val post = items[index]
    // Fall back to the tail of the author id when no handle is known yet
    val handle = authorHandles.value[post.authorId] ?: post.authorId.takeLast(8).ifBlank { "unknown" }
    // A stored override wins over the server value: likeCounts holding 5 for this post id shows 5
    // even when post.likesCount is 3.
    val currentLikesCount = likeCounts.value[post.id] ?: post.likesCount
    val currentCommentsCount = commentCounts.value[post.id] ?: post.commentsCount
    val authorAvatar = authorAvatars.value[post.authorId]
    // Both flags stay false until a profile for the author is present in authorProfiles.
    val authorIsVerified = authorProfiles.value[post.authorId]?.isVerified == true
    val authorIsAdmin = authorProfiles.value[post.authorId]?.isAdmin == true
    val isRecommended = post.id in recommendedPostIds.value
    val isActiveVideo = activeVideoPostId.value == post.id
    val isLiked = likeStates.value[post.id] == true
    val isSaved = saveStates.value[post.id] == true
    // Counts below zero are shown as zero, so a stored -1 displays as 0.
    val likesValue = currentLikesCount.coerceAtLeast(0)
    val commentsValue = currentCommentsCount.coerceAtLeast(0)
    val isLikeInFlight = post.id in likeInFlightIds.value
    val isSaveInFlight = post.id in saveInFlightIds.value
    val openProfile = remember(onOpenProfile, handle) { FeedAuthorProfileClick(onOpenProfile, handle) }
    // Keyed on post, so a new post object for this slot builds a fresh handler. The state holders
    // are passed by reference so the handler can update the likes, counts and in-flight ids.
    val toggleLike = remember(post, coroutineScope, postsApi, userId, context) {
        PostLikeClick(post, coroutineScope, likeInFlightIds, likeStates, likeCounts, postsApi, userId, context)
    }
    val toggleSave = remember(post, coroutineScope, postsApi, userId, context) {
        PostSaveClick(post, coroutineScope, saveInFlightIds, saveStates, postsApi, userId, context)
    }
    val openComments = remember(onOpenPostComments, post) {
        OpenCommentsClick(onOpenPostComments, post)
    }
    val sharePost = remember(publicWebBaseUrl, context, post) {
        SharePostAction(post, publicWebBaseUrl, context)
    }
    val openLikeUsers = remember(onOpenPostLikes, post) {
        OpenPostLikesAction(onOpenPostLikes, post)
    }
    val openPostComments = remember(onOpenPostComments, post) {
        OpenPostCommentsAction(onOpenPostComments, post)
    }
    // Arguments are positional; the negated in-flight flags act as the like and save enabled
    // flags.
    FeedHomePostCardIOS(
        post,
        handle,
        authorAvatar,
        authorIsVerified,
        authorIsAdmin,
        isRecommended,
        isActiveVideo,
        isLiked,
        isSaved,
        likesValue,
        commentsValue,
        !isLikeInFlight,
        !isSaveInFlight,
        openProfile,
        toggleLike,
        toggleSave,
        openComments,
        sharePost,
        openLikeUsers,
        openPostComments,
    )
}
