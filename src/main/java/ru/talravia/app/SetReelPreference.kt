/*
 * Sends a reel preference to the backend and reports the result as actionState text or as a toast.
 * When a "not_interested" preference is accepted, it also scrolls the pager one reel forward. The
 * reel id is removed from menuInFlightIds in every outcome.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun applyReelPreference(
    reelsApi: BackendReelsApi,
    reel: ReelFeedItem,
    normalizedUserId: String,
    preference: String,
    pagerState: PagerState,
    actionState: MutableState<String>,
    reelsState: MutableState<List<ReelFeedItem>>,
    context: Context,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        val result = reelsApi.setPreference(reel.id, normalizedUserId, preference)
        if (result.isSuccess) {
            val accepted = result.getOrThrow()
            // A successful call that returns false is still a failure, but it is reported through
            // actionState rather than a toast.
            actionState.value = if (accepted) {
                if (preference == "not_interested") {
                    "Поняли, будем показывать меньше такого"
                } else {
                    "Отлично, учтем это"
                }
            } else {
                "Не удалось обновить предпочтения"
            }

            // Skip ahead past a reel the user is not interested in
            if (accepted && preference == "not_interested") {
                val currentReels = reelsState.value
                val removedIndex = currentReels.indexOfFirst { it.id == reel.id }
                // Example: with 5 reels and this reel at index 2, the target is 3. At the last
                // index 4, it clamps to 4.
                val targetPage = (removedIndex + 1).coerceAtMost(currentReels.lastIndex)
                // This skips the scroll when the reel is last (target equals index) or absent
                // (index -1, target 0).
                if (removedIndex >= 0 && targetPage > removedIndex) {
                    pagerState.animateScrollToPage(targetPage)
                }
            }
        } else {
            showToast(context, "Не удалось обновить предпочтения")
        }
    } finally {
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
