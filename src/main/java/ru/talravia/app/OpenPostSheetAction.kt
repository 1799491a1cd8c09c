/*
 * Opens a viewer for a tapped post by setting one of two MutableState holders. A video post opens
 * a reels overlay over the video posts in the current list. Any other post opens a posts sheet
 * over every post with a non-blank id. If no usable ids exist, nothing is set.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.FeedPostPreview

internal class OpenPostSheetAction(
    private val post: FeedPostPreview,
    private val posts: MutableState<List<FeedPostPreview>>,
    private val openReelsOverlay: MutableState<ProfileReelsOverlayState?>,
    private val openPostsSheet: MutableState<OpenPostsSheetState?>,
) : () -> Unit {
    override fun invoke() {
        if (post.isVideoPost()) {
            // Keeps list order, trims ids and removes duplicates: video ids [v1, " v1", v2] give
            // [v1, v2].
            val orderedVideoPostIds = posts.value
                .filter { item -> item.isVideoPost() && item.id.trim().isNotEmpty() }
                .map { it.id.trim() }
                .distinct()
            if (orderedVideoPostIds.isEmpty()) return
            // An id that is not found falls back to index 0.
            val startIndex = orderedVideoPostIds.indexOf(post.id.trim()).takeIf { it >= 0 } ?: 0
            // Only ids are deduplicated, so seedPosts can still hold two entries for one id.
            val videoPostsById = posts.value
                .filter { orderedVideoPostIds.contains(it.id.trim()) }
            openReelsOverlay.value = ProfileReelsOverlayState(
                postIds = orderedVideoPostIds,
                startIndex = startIndex,
                seedPosts = videoPostsById,
            )
        } else {
            val photoPosts = posts.value.filter { it.id.trim().isNotEmpty() }
            if (photoPosts.isEmpty()) return
            // This match compares untrimmed ids, unlike the video branch.
            val startIndex = photoPosts.indexOfFirst { it.id == post.id }.takeIf { it >= 0 } ?: 0
            openPostsSheet.value = OpenPostsSheetState(
                posts = photoPosts,
                startIndex = startIndex,
            )
        }
    }
}
