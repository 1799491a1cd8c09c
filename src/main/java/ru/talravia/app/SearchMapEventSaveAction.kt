/*
 * Switches the saved state of an event for the viewer, calling unsave or save depending on the
 * current flag. The saved map entry is flipped only when the call succeeds and returns true.
 * Otherwise a short toast is shown, and the loading flag covers the whole call.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import ru.talravia.core.network.BackendEventsApi

private suspend fun SearchMapEventSaveAction(
    activeEventSaved: Boolean,
    eventsApi: BackendEventsApi,
    activeEventId: String,
    viewerUserId: String,
    isEventSaveActionLoading: MutableState<Boolean>,
    eventSavedById: SnapshotStateMap<String, Boolean>,
    context: Context
) {
    isEventSaveActionLoading.value = true
    val saveResult = if (activeEventSaved) {
        eventsApi.unsaveEvent(activeEventId, viewerUserId)
    } else {
        eventsApi.saveEvent(activeEventId, viewerUserId)
    }
    // A false result is handled like a failure and leaves the cached flag unchanged.
    saveResult.onSuccess { saved ->
        if (saved) {
            eventSavedById[activeEventId] = !activeEventSaved
        } else {
            Toast.makeText(context, "Не удалось обновить сохранение", Toast.LENGTH_SHORT).show()
        }
    }.onFailure {
        Toast.makeText(context, "Не удалось обновить сохранение", Toast.LENGTH_SHORT).show()
    }
    // Reached after both success and failure, so the loading indicator always clears once a result
    // arrives.
    isEventSaveActionLoading.value = false
}
