/*
 * Reports a reel as inappropriate and turns the outcome into UI feedback, always clearing the reel
 * from menuInFlightIds afterwards.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun runReelMenuAction(
    reelsApi: BackendReelsApi,
    reel: ReelFeedItem,
    normalizedUserId: String,
    actionState: MutableState<String>,
    context: Context,
    menuInFlightIds: MutableState<Set<String>>,
) {
    try {
        reelsApi.report(
            id = reel.id,
            userId = normalizedUserId,
            reason = "inappropriate_content",
        ).onSuccess { success ->
            actionState.value = if (success) {
                "Жалоба отправлена"
            } else {
                "Не удалось отправить жалобу"
            }
        }.onFailure {
            // Only a failed call reaches here, and it shows a toast instead of updating
            // actionState.
            showToast(context, "Ошибка отправки жалобы")
        }
    } finally {
        menuInFlightIds.value = menuInFlightIds.value - reel.id
    }
}
