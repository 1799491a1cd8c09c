/*
 * Toggles whether a post is saved. It flips saveStates at once, then calls savePost or unsavePost
 * in the given scope. saveInFlightIds marks the post as busy so further taps are ignored until the
 * request ends. A false result or a failure restores the captured earlier value and shows an error
 * toast, while a true result shows a toast naming the new state.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal class PostSaveToggle(
    private val userId: String,
    private val post: FeedPostPreview,
    private val coroutineScope: CoroutineScope,
    private val saveInFlightIds: MutableState<Set<String>>,
    private val saveStates: MutableState<Map<String, Boolean>>,
    private val postsApi: BackendPostsApi,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        if (userId.isBlank() || post.id in saveInFlightIds.value) return
        // A post missing from saveStates counts as not saved, so the first tap saves it.
        val currentSaved = saveStates.value[post.id] == true
        val nextSaved = !currentSaved

        // Optimistic update, reverted when the request does not succeed
        saveInFlightIds.value = saveInFlightIds.value + post.id
        saveStates.value = saveStates.value + (post.id to nextSaved)

        coroutineScope.launch {
            try {
                val result = if (nextSaved) {
                    postsApi.savePost(postId = post.id, userId = userId)
                } else {
                    postsApi.unsavePost(postId = post.id, userId = userId)
                }

                result.fold(
                    onSuccess = { changed ->
                        if (!changed) {
                            saveStates.value = saveStates.value + (post.id to currentSaved)
                            context.showToast("Не удалось обновить сохранение")
                        } else {
                            context.showToast(
                                if (nextSaved) "Сохранено" else "Удалено из сохраненных"
                            )
                        }
                    },
                    onFailure = {
                        saveStates.value = saveStates.value + (post.id to currentSaved)
                        context.showToast("Ошибка сохранения")
                    }
                )
            } finally {
                // This sits in finally so the busy mark is cleared even if the call throws or the
                // coroutine is cancelled.
                saveInFlightIds.value = saveInFlightIds.value - post.id
            }
        }
    }
}
