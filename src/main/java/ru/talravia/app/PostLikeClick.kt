/*
 * Toggles a post's like on click. It reads the current flag and count from shared Compose state
 * maps keyed by post id, writes the flipped values at once, then calls the like or unlike endpoint
 * in a coroutine. The post id stays in an in-flight set until the request ends, and a false or
 * failed result restores the earlier values and shows a toast.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal class PostLikeClick(
    private val post: FeedPostPreview,
    private val coroutineScope: CoroutineScope,
    private val likeInFlightIds: MutableState<Set<String>>,
    private val likeStates: MutableState<Map<String, Boolean>>,
    private val likeCounts: MutableState<Map<String, Int>>,
    private val postsApi: BackendPostsApi,
    private val userId: String,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Ignores clicks while a request for this post is pending, so two toggles cannot race on
        // the same map entries.
        if (post.id in likeInFlightIds.value) return

        val isLiked = likeStates.value[post.id] == true

        // A locally stored count wins over the preview's count, so repeated toggles build on the
        // latest optimistic value.
        val currentCount = likeCounts.value[post.id] ?: post.likesCount

        val safeCurrentCount = currentCount.coerceAtLeast(0)

        val nextIsLiked = !isLiked

        // Example: not liked with count 5 becomes liked with 6, while liked with count 0 stays at
        // 0 instead of dropping to -1.
        val nextCount = if (nextIsLiked) {
            safeCurrentCount + 1
        } else {
            (safeCurrentCount - 1).coerceAtLeast(0)
        }

        // Optimistic update; rolled back if the request fails
        likeInFlightIds.value += post.id
        likeStates.value += post.id to nextIsLiked
        likeCounts.value += post.id to nextCount

        coroutineScope.launch {
            try {
                val result = if (nextIsLiked) {
                    postsApi.likePost(
                        post.id,
                        userId
                    )
                } else {
                    postsApi.unlikePost(
                        post.id,
                        userId
                    )
                }

                // A successful call that reports false is handled like a failure: the old flag and
                // the clamped previous count are written back.
                result
                    .onSuccess { saved ->
                        if (!saved) {
                            likeStates.value += post.id to isLiked
                            likeCounts.value += post.id to safeCurrentCount

                            showToast(context, "Не удалось обновить лайк")
                        }
                    }
                    .onFailure {
                        likeStates.value += post.id to isLiked
                        likeCounts.value += post.id to safeCurrentCount

                        showToast(context, "Ошибка лайка")
                    }
            } finally {
                // Runs on every exit from the coroutine, including cancellation, so the post never
                // stays locked against further clicks.
                likeInFlightIds.value -= post.id
            }
        }
    }
}
