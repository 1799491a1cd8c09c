/*
 * Holds one immutable snapshot of call state, with defaults describing no active call and the
 * speaker on; as a data class, changed states are made with copy.
 */
package ru.talravia.app

data class AgoraCallUiState(
    val isInCall: Boolean = false,
    val isConnecting: Boolean = false,
    val isOutgoing: Boolean = false,
    val isMuted: Boolean = false,
    val isSpeakerOn: Boolean = true,
    val isVideoEnabled: Boolean = false,
    val connectedAtMs: Long? = null,
    val statusText: String = "",
    val remoteUids: List<Int> = emptyList(),
    val localUid: Int = 0
)
