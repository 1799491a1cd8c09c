/*
 * Toggles the saved mark on a reel through the backend, stores the returned flag by reel id and
 * sets a status message. A failure only shows a toast.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun saveToggle(

    reelsApi: BackendReelsApi,

    reel: ReelFeedItem,

    userId: String,

    saveStates: MutableState<Map<String, Boolean>>,

    actionState: MutableState<String>,

    context: Context,

    saveInFlightIds: MutableState<Set<String>>

) {

    try {

        val result = reelsApi.toggleSave(reel.id, userId)

        if (result.isSuccess) {

            val saveState = result.getOrThrow()

            saveStates.value = saveStates.value + (reel.id to saveState.saved)

            // The message comes from the server's saved flag, not the previous local state, so it
            // matches what was stored just above.
            actionState.value = if (saveState.saved) "Сохранено" else "Удалено из сохраненных"

        } else {

            toast(context, "Ошибка сохранения")

        }

    } finally {

        // The finally block clears the in-flight id even when the request throws.
        saveInFlightIds.value = saveInFlightIds.value - reel.id

    }

}
