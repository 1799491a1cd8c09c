/*
 * A click callback that passes the captured stream's id to the open-live handler.
 */
package ru.talravia.app

import ru.talravia.core.network.LiveStream

private class OpenLiveAction(
    private val onOpenLive: (String) -> Unit,
    private val stream: LiveStream
) : () -> Unit {
    override fun invoke() {
        onOpenLive(stream.id)
    }
}
