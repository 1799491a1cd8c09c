/*
 * Holds at most one process-wide call overlay state in a StateFlow for observers. show replaces
 * the state with a normalized copy. expand and minimize change only the expanded flag, and clear
 * resets the state to null. All three do nothing without a state, and they do nothing when a
 * non-blank call id differs from the session's after trimming.
 */
package ru.talravia.app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object TalraviaGlobalCallOverlay {
    private val _state = MutableStateFlow<GlobalCallOverlayState?>(null)
    val state: StateFlow<GlobalCallOverlayState?> = _state.asStateFlow()

    fun show(
        session: ChatCallSession,
        currentUserId: String,
        currentUsername: String?,
        isExpanded: Boolean
    ) {
        val normalizedUserId = currentUserId.trim()
        // A blank id leaves any existing state untouched rather than clearing it.
        if (normalizedUserId.isBlank()) return
        _state.value = GlobalCallOverlayState(
            session = session,
            currentUserId = normalizedUserId,
            currentUsername = currentUsername?.trim()?.takeIf { it.isNotEmpty() },
            isExpanded = isExpanded
        )
    }

    fun expand(callId: String? = null) {
        val current = _state.value ?: return
        // A null or blank callId skips the match, so expand() acts on whatever call is shown; "
        // abc " matches session id "abc".
        if (!callId.isNullOrBlank() && current.session.callId.trim() != callId.trim()) return
        _state.value = current.copy(isExpanded = true)
    }

    fun minimize(callId: String? = null) {
        val current = _state.value ?: return
        if (!callId.isNullOrBlank() && current.session.callId.trim() != callId.trim()) return
        _state.value = current.copy(isExpanded = false)
    }

    fun clear(callId: String? = null) {
        val current = _state.value ?: return
        if (!callId.isNullOrBlank() && current.session.callId.trim() != callId.trim()) return
        _state.value = null
    }
}
