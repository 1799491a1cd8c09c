/*
 * Wraps openMessageEvent as a one-argument callback, binding the stored context and map-opening
 * callback.
 */
package ru.talravia.app

import android.content.Context

internal class PrivateChatEventClick(
    private val context: Context,
    private val onOpenMap: () -> Unit
) : (String) -> Unit {
    override fun invoke(eventId: String) {
        openMessageEvent(context, onOpenMap, eventId)
    }
}
