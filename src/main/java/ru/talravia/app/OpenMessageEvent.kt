/*
 * Wraps openMessageEvent as a (String) -> Unit, passing each tapped event id with the stored
 * context and map callback.
 */
package ru.talravia.app

import android.content.Context

private class OpenMessageEvent(
    private val onOpenMap: () -> Unit,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(eventId: String) {
        openMessageEvent(
            context = context,
            eventId = eventId,
            onOpenMap = onOpenMap,
        )
    }
}
