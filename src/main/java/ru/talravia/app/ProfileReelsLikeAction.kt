/*
 * Toggles a like on a reel and stores the returned liked flag and count in shared Compose maps
 * keyed by reel id; on failure only a toast is shown.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun likeReel(
    reelsApi: BackendReelsApi,
    reel: ReelFeedItem,
    normalizedUserId: String,
    likeStates: MutableState<Map<String, Boolean>>,
    likeCounts: MutableState<Map<String, Int>>,
    context: Context,
    likeInFlightIds: MutableState<Set<String>>,
) {
    try {
        reelsApi.toggleLike(
            reel.id,
            normalizedUserId,
        ).onSuccess { state ->
            likeStates.value = likeStates.value + (reel.id to state.liked)
            // A negative count from the server is stored as 0, so -1 becomes 0.
            likeCounts.value = likeCounts.value + (reel.id to state.likesCount.coerceAtLeast(0))
        }.onFailure {
            context.showToast("Ошибка лайка")
        }
    } finally {
        // The in-flight marker is cleared on every outcome, including exceptions.
        likeInFlightIds.value = likeInFlightIds.value - reel.id
    }
}
