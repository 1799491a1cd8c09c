/*
 * Toggles the viewer's participation in an event through the events API, then mirrors the outcome
 * into Compose state. On success it flips the joined flag and adjusts the cached participant
 * count; otherwise it shows a toast.
 */
package ru.talravia.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendEventsApi
import ru.talravia.core.network.EventDetails

internal suspend fun joinOrLeaveEvent(
    eventsApi: BackendEventsApi,
    normalizedEventId: String,
    normalizedViewerId: String,
    isJoinActionLoading: MutableState<Boolean>,
    joined: MutableState<Boolean>,
    context: Context,
    detail: MutableState<EventDetails?>
) {
    isJoinActionLoading.value = true
    // The direction is fixed once here, so the state update below matches the request that was
    // sent.
    val shouldJoin = !joined.value
    val result = if (shouldJoin) {
        eventsApi.joinEvent(normalizedEventId, normalizedViewerId)
    } else {
        eventsApi.leaveEvent(normalizedEventId, normalizedViewerId)
    }
    // A success that carries false is treated as a failure.
    if (result.isSuccess && result.getOrThrow()) {
        joined.value = shouldJoin
        detail.value = detail.value?.let { current ->
            val currentCount = current.participantsCount.coerceAtLeast(0)
            current.copy(
                participantsCount = if (shouldJoin) {
                    currentCount + 1
                } else {
                    (currentCount - 1).coerceAtLeast(0)
                }
            )
        }
    } else {
        Toast.makeText(context, "Не удалось обновить участие", Toast.LENGTH_SHORT).show()
    }
    isJoinActionLoading.value = false
}
