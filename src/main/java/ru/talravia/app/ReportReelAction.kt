/*
 * Sends an inappropriate-content report for a reel; the returned flag picks the status text, and a
 * failed result shows a toast.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun reportReelAction(
    api: BackendReelsApi,
    reel: ReelFeedItem,
    userId: String,
    actionState: MutableState<String>,
    context: Context,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        api.report(reel.id, userId, "inappropriate_content")
            .onSuccess { sent ->
                actionState.value = if (sent) "Жалоба отправлена" else "Не удалось отправить жалобу"
            }
            .onFailure { toast(context, "Ошибка отправки жалобы") }
    } finally {
        // The finally block clears the reel's id from the menu's in-flight set whether the request
        // succeeds, fails or throws.
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
