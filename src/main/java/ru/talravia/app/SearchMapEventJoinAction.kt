/*
 * Switches the viewer's participation in an event: it calls leave when the viewer is already
 * joined and join otherwise, then updates the shared per-event caches that the screen reads. The
 * loading flag is raised before the suspending call and lowered after the result is handled. Only
 * a successful result carrying true changes the caches; a false result and a failure both show the
 * same toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.EventDetails

private suspend fun SearchMapEventJoinAction(
    activeEventJoined: Boolean,
    eventsApi: BackendEventsApi,
    activeEventId: String,
    viewerUserId: String,
    isEventJoinActionLoading: MutableState<Boolean>,
    eventJoinedById: SnapshotStateMap<String, Boolean>,
    activeEventDetails: EventDetails?,
    context: Context,
    eventDetailsById: SnapshotStateMap<String, EventDetails>
) {
    isEventJoinActionLoading.value = true
    // The current joined flag picks the call, so each click reverses the state shown.
    val joinResult = if (activeEventJoined) {
        eventsApi.leaveEvent(activeEventId, viewerUserId)
    } else {
        eventsApi.joinEvent(activeEventId, viewerUserId)
    }
    joinResult.onSuccess { participating ->
        if (participating) {
            // The new state is derived from the flag passed in, not from the server reply.
            val nextJoined = !activeEventJoined
            eventJoinedById[activeEventId] = nextJoined
            activeEventDetails?.let { details ->
                val updatedCount = if (nextJoined) {
                    details.participantsCount + 1
                } else {
                    (details.participantsCount - 1).coerceAtLeast(0)
                }
                // A modified copy is stored so that observers of the snapshot map see the new
                // count.
                eventDetailsById[activeEventId] = details.copy(participantsCount = updatedCount)
            }
        } else {
            Toast.makeText(context, "Не удалось обновить участие", Toast.LENGTH_SHORT).show()
        }
    }.onFailure {
        Toast.makeText(context, "Не удалось обновить участие", Toast.LENGTH_SHORT).show()
    }
    isEventJoinActionLoading.value = false
}
