/*
 * Toggles whether the viewer has saved an event. It sets a loading flag, calls save or unsave, and
 * flips the saved state only when the API confirms success; otherwise it shows a toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendEventsApi

internal suspend fun saveOrUnsaveEvent(
    eventsApi: BackendEventsApi,
    normalizedEventId: String,
    normalizedViewerId: String,
    isSaveActionLoading: MutableState<Boolean>,
    saved: MutableState<Boolean>,
    context: Context
) {
    isSaveActionLoading.value = true
    // A currently saved event is unsaved, and an unsaved one is saved.
    val result = if (saved.value) {
        eventsApi.unsaveEvent(normalizedEventId, normalizedViewerId)
    } else {
        eventsApi.saveEvent(normalizedEventId, normalizedViewerId)
    }
    if (result.isSuccess && result.getOrThrow()) {
        // The flag is inverted rather than set, and it still equals the value the request was
        // based on.
        saved.value = saved.value.not()
    } else {
        Toast.makeText(context, "Не удалось обновить сохранение", Toast.LENGTH_SHORT).show()
    }
    isSaveActionLoading.value = false
}
