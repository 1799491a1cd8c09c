/*
 * Toggles a reel's saved flag on the backend. On success it records the server's resulting state
 * in saveStates and sets the actionState text; on failure it shows a toast. The reel id is removed
 * from saveInFlightIds in every outcome.
 */
package ru.talravia.app

import android.content.Context

import androidx.compose.runtime.MutableState

import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun saveReel(
    reelsApi: BackendReelsApi,
    reel: ReelFeedItem,
    normalizedUserId: String,
    saveStates: MutableState<Map<String, Boolean>>,
    actionState: MutableState<String>,
    context: Context,
    saveInFlightIds: MutableState<Set<String>>,
) {
    try {
        val result = reelsApi.toggleSave(reel.id, normalizedUserId)
        if (result.isSuccess) {
            val saveState = result.getOrThrow()
            // The server's saved value replaces any existing entry for this reel id.
            saveStates.value = saveStates.value + (reel.id to saveState.saved)
            actionState.value = if (saveState.saved) "Сохранено" else "Удалено из сохраненных"
        } else {
            showToast(context, "Ошибка сохранения")
        }
    } finally {
        saveInFlightIds.value = saveInFlightIds.value - reel.id
    }
}
