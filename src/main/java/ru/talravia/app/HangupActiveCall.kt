package ru.talravia.app

import ru.talravia.core.network.BackendCallsApi

/**
 * Ends the call shown by [TalraviaGlobalCallOverlay]: marks it ended, leaves the channel, removes
 * the overlay and leaves the backend call. With [notifyPeers] the other side is told too (the end
 * signal and the "ended" call state). With no call shown only the local engine is stopped.
 */
internal suspend fun hangupActiveCall(callsApi: BackendCallsApi, notifyPeers: Boolean) {
    val overlay = TalraviaGlobalCallOverlay.state.value
    val session = overlay?.session
    if (session == null) {
        TalraviaAgoraCallManager.endCall()
        return
    }
    val currentUserId = overlay.currentUserId
    CallPushState.markEnded(session.callId)
    TalraviaAgoraCallManager.endCall()
    TalraviaGlobalCallOverlay.clear(session.callId)
    callsApi.leaveParticipant(
        requestId = session.callId,
        chatId = session.chatId,
        userId = currentUserId,
    )
    if (!notifyPeers) return
    callsApi.sendEnded(
        chatId = session.chatId,
        callId = session.callId,
        callerId = session.callerId,
        calleeId = session.calleeId,
        callType = if (session.isVideo) "video" else "audio",
        endedById = currentUserId,
    )
    callsApi.setCallState(
        chatId = session.chatId,
        requestId = session.callId,
        status = "ended",
    )
}
