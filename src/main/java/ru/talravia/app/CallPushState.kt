/*
 * Tracks which call ids are active and which have ended, under one lock, so repeated or late
 * incoming pushes can be rejected.
 */
package ru.talravia.app

internal object CallPushState {
    private val lock = Any()
    private val activeCallIds = linkedSetOf<String>()
    private val endedCallIds = linkedSetOf<String>()

    /**
     * Ended is checked first, so an ended id returns Stale even if it was never active; otherwise
     * a second add of the same id returns Duplicate.
     */
    fun markIncoming(callId: String): IncomingMarkResult = synchronized(lock) {
        if (callId in endedCallIds) {
            IncomingMarkResult.Stale
        } else if (!activeCallIds.add(callId)) {
            IncomingMarkResult.Duplicate
        } else {
            IncomingMarkResult.Accepted
        }
    }

    /**
     * Blank ids are ignored; the id leaves the active set and stays in the ended set until
     * consumeEnded removes it.
     */
    fun markEnded(callId: String) {
        if (callId.isBlank()) return
        synchronized(lock) {
            activeCallIds.remove(callId)
            endedCallIds.add(callId)
        }
    }

    fun consumeEnded(callId: String) {
        if (callId.isBlank()) return
        synchronized(lock) {
            endedCallIds.remove(callId)
        }
    }

    fun isMarkedEnded(callId: String): Boolean {
        if (callId.isBlank()) return false
        return synchronized(lock) {
            callId in endedCallIds
        }
    }
}
