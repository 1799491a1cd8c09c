/*
 * Toggles whether a post is saved, using the same optimistic pattern as the like handler but
 * without a counter. The saved flag in shared state flips at once, and the save or unsave endpoint
 * is called in a coroutine. Meanwhile the post id sits in an in-flight set so extra clicks are
 * dropped. A false result or a failure restores the old flag, and a confirmed change shows a toast
 * naming the new state.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal class PostSaveClick(
    private val post: FeedPostPreview,
    private val coroutineScope: CoroutineScope,
    private val saveInFlightIds: MutableState<Set<String>>,
    private val saveStates: MutableState<Map<String, Boolean>>,
    private val postsApi: BackendPostsApi,
    private val userId: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Drops the click while an earlier save request for this post is still running.
        if (post.id in saveInFlightIds.value) return

        // A post with no entry in the map counts as not saved.
        val isSaved = saveStates.value[post.id] == true
        val nextSaved = !isSaved

        // Optimistic update; rolled back if the request fails
        saveInFlightIds.value += post.id
        saveStates.value += post.id to nextSaved

        coroutineScope.launch {
            try {
                val result = if (nextSaved) {
                    postsApi.savePost(
                        post.id,
                        userId
                    )
                } else {
                    postsApi.unsavePost(
                        post.id,
                        userId
                    )
                }

                // On a true result the flag is already correct, so only a toast matching the
                // direction of the change is shown.
                result
                    .onSuccess { saved ->
                        if (!saved) {
                            saveStates.value += post.id to isSaved
                            showToast(context, "Не удалось обновить сохранение")
                        } else {
                            val message = if (nextSaved) {
                                "Сохранено"
                            } else {
                                "Удалено из сохраненных"
                            }

                            showToast(context, message)
                        }
                    }
                    .onFailure {
                        saveStates.value += post.id to isSaved
                        showToast(context, "Ошибка сохранения")
                    }
            } finally {
                // Cleared in finally so the post is unlocked whether the request succeeded, failed
                // or the coroutine was cancelled.
                saveInFlightIds.value -= post.id
            }
        }
    }
}
