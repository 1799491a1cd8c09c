/*
 * Sends a reel preference to the backend and sets a status message from the result. A successful
 * not_interested update also scrolls the pager one reel ahead. Failures show a toast, and the reel
 * id always leaves the in-flight set.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun setPreferenceAction(
    api: BackendReelsApi,
    reel: ReelFeedItem,
    userId: String,
    preference: String,
    pagerState: PagerState,
    actionState: MutableState<String>,
    reels: MutableState<List<ReelFeedItem>>,
    context: Context,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        val failedMessage = "Не удалось обновить предпочтения"
        api.setPreference(reel.id, userId, preference)
            .onSuccess { updated ->
                actionState.value = when {
                    // A false flag from the backend counts as failure and reuses the toast text.
                    !updated -> failedMessage
                    preference == "not_interested" -> "Поняли, будем показывать меньше такого"
                    else -> "Отлично, учтем это"
                }
                if (updated && preference == "not_interested") {
                    // Move past the reel the user marked as not interesting
                    val index = reels.value.indexOfFirst { it.id == reel.id }
                    // Clamping keeps the page in range: on the last of 5 reels, index 4 gives
                    // target 4, so no scroll happens.
                    val target = (index + 1).coerceAtMost(reels.value.lastIndex)
                    // Index is -1 when the reel is no longer in the list, and then no scroll is
                    // attempted.
                    if (index >= 0 && target > index) {
                        pagerState.animateScrollToPage(target)
                    }
                }
            }
            .onFailure { toast(context, failedMessage) }
    } finally {
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
