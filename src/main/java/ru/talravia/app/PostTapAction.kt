/*
 * Turns a tap on one profile post into the right opener, using the shared posts and paging states.
 * Video posts build a reels overlay state that carries this user's paging position, so the overlay
 * can keep loading their posts. If no usable video is found, it falls back to the reel callback.
 * Other posts go to the post callback, or else set the posts sheet state.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.FeedPostPreview

internal class PostTapAction(
    private val post: FeedPostPreview,
    private val targetUserId: String,
    private val onOpenReel: ((String) -> Unit)?,
    private val absoluteIndex: Int,
    private val onOpenPost: ((List<FeedPostPreview>, Int) -> Unit)?,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val isPostsLastPage: MutableState<Boolean>,
    private val postsPageIndex: MutableState<Int>,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    private val openPostsSheet: MutableState<OpenPostsSheetState?>,
) : () -> Unit {
    override fun invoke() {
        // Video posts open in the reels overlay, other posts in the post viewer.
        if (isVideoPost(post)) {
            // Only videos with a non-blank id go into the overlay, so the tapped post's position
            // is found again in this list instead of reusing absoluteIndex.
            val reelsList = posts.value.filter { isVideoPost(it) && it.id.isNotBlank() }
            // If the tapped post is not in the filtered list, for example because its id is blank,
            // the overlay starts at 0.
            val start = reelsList.indexOfFirst { it.id == post.id }.takeIf { it >= 0 } ?: 0
            if (reelsList.isNotEmpty()) {
                openReelsOverlay.value = ProfileReelsOverlayState(
                    postIds = reelsList.map { it.id },
                    startIndex = start,
                    seedPosts = reelsList,
                    userPostsOwnerId = targetUserId,
                    userPostsNextPageIndex = if (isPostsLastPage.value) null else postsPageIndex.value + 1,
                    userPostsLastPage = isPostsLastPage.value,
                )
            } else {
                onOpenReel?.invoke(post.id)
            }
            return
        }
        val imagePosts = posts.value.filter { it.id.isNotBlank() }
        if (imagePosts.isNotEmpty()) {
            // Clamped into the filtered list: index 7 with 5 posts gives 4, and -1 gives 0.
            val start = absoluteIndex.coerceIn(0, imagePosts.lastIndex)
            if (onOpenPost != null) {
                onOpenPost(imagePosts, start)
            } else {
                openPostsSheet.value = OpenPostsSheetState(posts = imagePosts, startIndex = start)
            }
        }
    }
}
