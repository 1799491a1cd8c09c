/*
 * Suspend wrapper that passes each of its arguments by name, unchanged, to deleteOwnedPost and
 * adds no logic of its own; because it suspends, it must be called from a coroutine.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal suspend fun deleteOwnedPostJob(
    ownerActionPost: FeedPostPreview,
    postsApi: BackendPostsApi,
    userId: String,
    mutatingPostId: MutableState<String?>,
    onPostDeleted: (String) -> Unit,
    onBack: () -> Unit,
    visiblePosts: MutableState<List<FeedPostPreview>>,
    ownerActionsPostId: MutableState<String?>,
    editingPostId: MutableState<String?>,
    context: Context
) {
    // Nothing here catches errors, so any exception from deleteOwnedPost reaches the caller.
    deleteOwnedPost(
        ownerActionPost = ownerActionPost,
        postsApi = postsApi,
        userId = userId,
        mutatingPostId = mutatingPostId,
        onPostDeleted = onPostDeleted,
        onBack = onBack,
        visiblePosts = visiblePosts,
        ownerActionsPostId = ownerActionsPostId,
        editingPostId = editingPostId,
        context = context
    )
}
