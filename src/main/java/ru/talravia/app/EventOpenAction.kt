/*
 * Adapts a tap on one event into a no-argument callback that opens it by id.
 */
package ru.talravia.app

import ru.talravia.core.network.UserEventSummary

private class EventOpenAction(
    private val openEventFromProfile: (String) -> Unit,
    private val event: UserEventSummary,
) : () -> Unit {
    override fun invoke() {
        openEventFromProfile(event.id)
    }
}
