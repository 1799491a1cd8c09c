/*
 * Deletes a reel the user owns. It first resolves the reel through the feed API using the source
 * post id, or the reel's own id when there is none, then deletes it by the resolved id. If that
 * fails it falls back to deleting the source post. Success prunes the shared reel and post-id
 * lists, notifies the caller and sets the action message; failure only shows a toast.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun deleteOwnReel(
    reelsApi: BackendReelsApi,
    sourcePostId: String?,
    reel: ReelFeedItem,
    normalizedUserId: String,
    postsApi: BackendPostsApi,
    onBack: () -> Unit,
    reelsState: MutableState<List<ReelFeedItem>>,
    deletedIdentity: String,
    loadedPostIdsState: MutableState<List<String>>,
    onPostDeleted: ((String) -> Unit)?,
    actionState: MutableState<String>,
    context: Context,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        val refreshed = reelsApi.getReelFeedItemResolved(
            postId = sourcePostId ?: reel.id,
            userId = normalizedUserId,
        ).getOrNull()
        // A failed lookup or a blank id yields an empty string, which skips the reel delete
        // entirely.
        val targetReelId = refreshed?.id?.trim().orEmpty()
        val reelDeleted = if (targetReelId.isNotEmpty()) {
            // A failed call counts the same as the server answering false, so either can lead to
            // the post fallback.
            reelsApi.deleteReel(
                id = targetReelId,
                userId = normalizedUserId,
            ).getOrDefault(false)
        } else {
            false
        }
        // Fall back to deleting the source post when the reel itself could not be removed.
        val shouldTryPostDelete = !reelDeleted && !sourcePostId.isNullOrBlank()
        val postDeleted = if (shouldTryPostDelete) {
            postsApi.deletePost(
                postId = sourcePostId,
                userId = normalizedUserId,
            ).getOrDefault(false)
        } else {
            false
        }
        if (reelDeleted || postDeleted) {
            // Items are matched by raw id or identity key, so copies of the same reel under other
            // ids are removed too.
            reelsState.value = reelsState.value.filterNot {
                it.id == reel.id || reelIdentityKey(it) == deletedIdentity
            }
            loadedPostIdsState.value = loadedPostIdsState.value.filterNot {
                it == reel.id ||
                    it == deletedIdentity ||
                    (!sourcePostId.isNullOrBlank() && it == sourcePostId)
            }
            // Fires whenever a source post id exists, even if only the reel, not the post, was
            // deleted.
            sourcePostId?.let { postId -> onPostDeleted?.invoke(postId) }
            actionState.value = "Видео удалено"
            // Leaves the screen once nothing is left to show.
            if (reelsState.value.isEmpty()) {
                onBack()
            }
        } else {
            showToast(context, "Не удалось удалить видео")
        }
    } finally {
        // Runs on success, failure or an exception, so the reel's menu never stays marked as busy.
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
