/*
 * Toggles a post's like as a no-argument callback, changing shared Compose state before the
 * network call finishes. The in-flight set blocks repeat taps for the same post until the request
 * ends. The like-state and count maps change at once and are restored from captured values if the
 * backend returns false or fails, with a toast in either case.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.talravia.core.network.BackendPostsApi
import ru.talravia.core.network.FeedPostPreview

internal class PostLikeToggle(
    private val userId: String,
    private val post: FeedPostPreview,
    private val coroutineScope: CoroutineScope,
    private val likeInFlightIds: MutableState<Set<String>>,
    private val likeStates: MutableState<Map<String, Boolean>>,
    private val likeCounts: MutableState<Map<String, Int>>,
    private val postsApi: BackendPostsApi,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // A blank user id, or a request already running for this post, turns the tap into a no-op.
        if (userId.isBlank() || post.id in likeInFlightIds.value) return
        val currentLiked = likeStates.value[post.id] == true
        // A count in likeCounts takes priority over the post's likesCount, and negatives clamp to
        // 0. For example, liked with 5 gives false and 4, and unliked with 0 gives true and 1.
        val currentCount = (likeCounts.value[post.id] ?: post.likesCount).coerceAtLeast(0)
        val nextLiked = !currentLiked
        val nextCount = if (nextLiked) {
            currentCount + 1
        } else {
            (currentCount - 1).coerceAtLeast(0)
        }

        // Optimistic update, reverted when the request does not succeed
        likeInFlightIds.value = likeInFlightIds.value + post.id
        likeStates.value = likeStates.value + (post.id to nextLiked)
        likeCounts.value = likeCounts.value + (post.id to nextCount)

        coroutineScope.launch {
            val result = if (nextLiked) {
                postsApi.likePost(postId = post.id, userId = userId)
            } else {
                postsApi.unlikePost(postId = post.id, userId = userId)
            }

            result.fold(
                onSuccess = {
                    if (!it) {
                        likeStates.value = likeStates.value + (post.id to currentLiked)
                        likeCounts.value = likeCounts.value + (post.id to currentCount)
                        context.showToast("Не удалось обновить лайк")
                    }
                },
                onFailure = {
                    likeStates.value = likeStates.value + (post.id to currentLiked)
                    likeCounts.value = likeCounts.value + (post.id to currentCount)
                    context.showToast("Ошибка лайка")
                }
            )
            // Runs after fold on both the success and failure paths, so the post can be tapped
            // again.
            likeInFlightIds.value = likeInFlightIds.value - post.id
        }
    }
}
