/*
 * Saves an edited post description by forwarding every argument unchanged to
 * postsListOverlayStubScreenSubmitPostDescriptionUpdate. Being suspend, it must run in a coroutine
 * and resumes only when that call returns. The state holders it receives are passed through as the
 * same objects, not copies.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

/** Тело [PostsListOverlayStubScreen]: сохранить описание поста. */
suspend fun postsListOverlaySubmitDescription(
    editingPost: FeedPostPreview,
    updatedDescription: String,
    postsApi: BackendPostsApi,
    userId: String,
    mutatingPostId: MutableState<String?>,
    onPostUpdated: (FeedPostPreview) -> Unit,
    visiblePosts: MutableState<List<FeedPostPreview>>,
    editingPostId: MutableState<String?>,
    context: Context,
) {
    // Named arguments keep each value bound to the right parameter even though the order here
    // differs from this function's own parameter list.
    postsListOverlayStubScreenSubmitPostDescriptionUpdate(
        postsApi = postsApi,
        userId = userId,
        mutatingPostId = mutatingPostId,
        onPostUpdated = onPostUpdated,
        visiblePosts = visiblePosts,
        editingPostId = editingPostId,
        context = context,
        editingPost = editingPost,
        updatedDescription = updatedDescription,
    )
}
