/*
 * Deletes a reel on the backend and, on success, removes it from the in-memory reel list and saves
 * a snapshot of that list. The reel is first resolved through the reels API, then deleted from the
 * reels store. Only if that fails and a source post id exists does it fall back to deleting the
 * post. The menu's in-flight marker for the reel is cleared whatever the outcome.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun deleteReelAndPost(
    reelsApi: BackendReelsApi,
    sourcePostId: String?,
    reel: ReelFeedItem,
    userId: String,
    postsApi: BackendPostsApi,
    reels: MutableState<List<ReelFeedItem>>,
    actionState: MutableState<String>,
    context: Context,
    authorHandles: MutableState<Map<String, String>>,
    authorAvatars: MutableState<Map<String, String>>,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        val resolved = reelsApi.getReelFeedItemResolved(sourcePostId ?: reel.id, userId)
            .getOrNull()
        // A failed or null resolve gives an empty id, and the && then skips deleteReel entirely.
        val reelId = resolved?.id?.trim().orEmpty()
        val deletedInReelsStore = reelId.isNotEmpty() &&
            reelsApi.deleteReel(reelId, userId).getOrNull() == true
        // A null or blank sourcePostId skips the posts fallback, so success then depends only on
        // the reels store.
        val deletedInPostsStore = if (!deletedInReelsStore && !sourcePostId.isNullOrBlank()) {
            postsApi.deletePost(sourcePostId, userId).getOrNull() == true
        } else {
            false
        }
        val success = deletedInReelsStore || deletedInPostsStore
        if (!success) {
            showReelsHubToast(context, "Не удалось удалить видео")
            return
        }
        // Drops the reel itself plus every item sharing its source post, which covers duplicates
        // that point at the same post.
        reels.value = reels.value.filterNot {
            it.id == reel.id || (!sourcePostId.isNullOrBlank() && it.sourcePostId == sourcePostId)
        }
        actionState.value = "Видео удалено"
        persistReelsSnapshot(context, userId, reels, authorHandles, authorAvatars)
    } finally {
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
