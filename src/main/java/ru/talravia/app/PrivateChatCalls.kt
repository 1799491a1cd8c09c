/*
 * Runs the private-chat call flow through three entry points: placing an outgoing call, accepting
 * an incoming offer and declining it. An outgoing or accepted call reaches
 * startPrivateCallSession. That function starts the media session through TalraviaAgoraCallManager
 * and, only if that succeeds, puts the session into the shared Compose states and the global call
 * overlay. Each step is reported to the backend through BackendCallsApi: an invite, accepted or
 * declined signal, plus the chat's stored call state ("ringing", "accepted" or "declined").
 * CallPushState records call ids as incoming or ended, so an offer that was already ended is never
 * answered.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.UUID
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendUserApi
import ru.talravia.core.network.isAcceptedDelivery
import ru.talravia.core.network.isHardCallInviteDenialReason
import ru.talravia.core.network.userMessageForCallInviteDeniedReason

/**
 * Starts a call from the private chat [chatId] to [peerUserId]: invites the peer (a refusal shows
 * as an alert), sets the chat's call state to "ringing", joins the channel and hands the session
 * to [TalraviaGlobalCallOverlay], expanded, which draws the call screen and ends the call when the
 * peer declines or hangs up. [isVideo] picks a video call. A call already active is kept.
 */
internal suspend fun openOutgoingPrivateCall(
    currentUserId: String,
    chatId: String,
    peerUserId: String,
    callsApi: BackendCallsApi,
    context: Context,
    activeCallSession: MutableState<ChatCallSession?>,
    isCallScreenVisible: MutableState<Boolean>,
    currentUsername: MutableState<String>,
    userApi: BackendUserApi,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String>,
    callBannerText: MutableState<String>,
    isVideo: Boolean,
) {
    // When this chat or the global overlay already holds a session, this returns before any invite
    // is sent. A second tap therefore never starts a parallel call, and the existing call is left
    // as it is.
    if (activeCallSession.value != null || TalraviaGlobalCallOverlay.state.value != null) return
    // Names are fetched only when one is missing, and both ids go in a single request. Fetched
    // values fill only blank states: the peer's handle and avatar only if blank, the current
    // username only if the fetched one is not blank. If the lookup fails, the call goes on with
    // the names already known.
    if (currentUsername.value.isBlank() || peerHandle.value.isBlank()) {
        userApi.getUsersByIds(listOf(currentUserId, peerUserId), currentUserId).getOrNull()?.let { users ->
            val byId = users.associateBy { it.id }
            byId[currentUserId]?.username?.takeIf { it.isNotBlank() }?.let { currentUsername.value = it }
            byId[peerUserId]?.let { peer ->
                if (peerHandle.value.isBlank()) peerHandle.value = peer.username
                if (peerAvatarUrl.value.isBlank()) peerAvatarUrl.value = peer.avatarUrl.orEmpty()
            }
        }
    }
    // Each attempt gets a fresh random id. It serves as the invite's call id, the call state's
    // requestId and the session's callId, so all three records refer to the same call.
    val callId = UUID.randomUUID().toString()
    // The channel depends only on the chat id: chat "42" gives "chataudio42" for both audio and
    // video calls.
    val channelId = "chataudio$chatId"
    val callType = if (isVideo) "video" else "audio"
    // When the current username is blank after trimming, the invite carries "TALRAVIA" as the
    // caller name. A failed request becomes null through getOrNull.
    val invite = callsApi.sendInvite(
        callId,
        currentUserId,
        peerUserId,
        currentUsername.value.trim().ifEmpty { "TALRAVIA" },
        chatId,
        channelId,
        callType,
    ).getOrNull()
    // There are two failure shapes: no response at all, or a response whose delivery was not
    // accepted. A hard denial reason is turned into user text by
    // userMessageForCallInviteDeniedReason. Otherwise the alert shows the raw reason, then the
    // error, then a generic text. Either way the function returns before any call state or session
    // exists.
    if (invite == null || !invite.isAcceptedDelivery()) {
        val message = when {
            invite != null && isHardCallInviteDenialReason(invite.reason) ->
                userMessageForCallInviteDeniedReason(invite.reason, invite.error)
            else -> invite?.reason ?: invite?.error ?: "Не удалось начать звонок"
        }
        actionAlertContent.value = buildActionAlertContent(message)
        return
    }
    // The "ringing" state is written only after the invite was accepted for delivery. Its result
    // is not checked, so a failed write does not stop the call.
    callsApi.setCallState(
        chatId = chatId,
        requestId = callId,
        channelId = channelId,
        callerId = currentUserId,
        calleeId = peerUserId,
        status = "ringing",
        callType = callType,
    )
    // If the peer handle is blank, the display name falls back to the peer's user id. A blank
    // avatar URL becomes null.
    val session = ChatCallSession(
        chatId = chatId,
        callId = callId,
        channelId = channelId,
        callerId = currentUserId,
        calleeId = peerUserId,
        isOutgoing = true,
        isVideo = isVideo,
        peerDisplayName = peerHandle.value.ifBlank { peerUserId },
        peerAvatarUrl = peerAvatarUrl.value.ifBlank { null },
        isGroupChat = false,
    )
    // Joining the channel and showing the call screen happen here. A failure to join only sets the
    // banner text.
    startPrivateCallSession(session, currentUserId, callsApi, context, activeCallSession, isCallScreenVisible, currentUsername, callBannerText)
}

/**
 * Answers [offer] inside the private chat: marks the call accepted (state and signal), joins the
 * channel and shows the call like [openOutgoingPrivateCall] does.
 */
internal suspend fun acceptIncomingPrivateCall(
    currentUserId: String,
    callsApi: BackendCallsApi,
    chatId: String,
    context: Context,
    peerHandle: MutableState<String>,
    peerAvatarUrl: MutableState<String>,
    incomingCallOffer: MutableState<IncomingCallOffer?>,
    activeCallSession: MutableState<ChatCallSession?>,
    isCallScreenVisible: MutableState<Boolean>,
    currentUsername: MutableState<String>,
    callBannerText: MutableState<String>,
    actionAlertContent: MutableState<TalraviaActionAlertContent?>,
    offer: IncomingCallOffer,
) {
    // The offer is cleared before anything else, so the incoming prompt disappears on every path,
    // including when the call has already ended.
    incomingCallOffer.value = null
    // A call already marked ended in CallPushState is not answered. Only the alert is shown, and
    // no backend request is made.
    if (CallPushState.isMarkedEnded(offer.callId)) {
        actionAlertContent.value = buildActionAlertContent("Звонок уже завершён")
        return
    }
    // The id is recorded as incoming in CallPushState before any network step.
    CallPushState.markIncoming(offer.callId)
    // As with outgoing calls, the caller's name falls back to their user id and a blank avatar
    // becomes null.
    val session = buildIncomingCallSession(
        signal = offer,
        currentUserId = currentUserId,
        callerName = peerHandle.value.ifBlank { offer.callerId },
        callerAvatarUrl = peerAvatarUrl.value.ifBlank { null },
        isOutgoing = false,
    )
    // Both the stored "accepted" state and the accepted signal are sent before the channel is
    // joined, with the current user as callee. Neither result is checked.
    callsApi.setCallState(
        chatId = chatId,
        requestId = offer.callId,
        channelId = offer.channelId,
        callerId = offer.callerId,
        calleeId = currentUserId,
        status = "accepted",
        callType = offer.callType,
    )
    callsApi.sendAccepted(
        chatId = chatId,
        callId = offer.callId,
        callerId = offer.callerId,
        calleeId = currentUserId,
        channelId = offer.channelId,
        callType = offer.callType,
    )
    startPrivateCallSession(session, currentUserId, callsApi, context, activeCallSession, isCallScreenVisible, currentUsername, callBannerText)
}

/** Declines [offer] inside the private chat: the caller is told and the call is marked ended. */
internal suspend fun declineIncomingPrivateCall(
    callsApi: BackendCallsApi,
    chatId: String,
    currentUserId: String,
    incomingCallOffer: MutableState<IncomingCallOffer?>,
    offer: IncomingCallOffer,
) {
    // The offer is cleared first, so the prompt closes even if the backend requests fail.
    incomingCallOffer.value = null
    // The id is marked ended before the network calls. A later acceptIncomingPrivateCall for the
    // same offer is then refused with "Звонок уже завершён", whatever the requests below return.
    CallPushState.markEnded(offer.callId)
    callsApi.sendDeclined(
        chatId = chatId,
        callId = offer.callId,
        callerId = offer.callerId,
        calleeId = currentUserId,
        callType = offer.callType,
    )
    // Only the chat, request id and status are passed. The other fields keep their defaults.
    callsApi.setCallState(
        chatId = chatId,
        requestId = offer.callId,
        status = "declined",
    )
}

/**
 * Joins the call with the application context. Video calls start on the speaker with the camera
 * on; audio calls start with neither. On failure only callBannerText is set and no state changes,
 * so activeCallSession stays null and a new attempt passes the guard in openOutgoingPrivateCall.
 */
private suspend fun startPrivateCallSession(
    session: ChatCallSession,
    currentUserId: String,
    callsApi: BackendCallsApi,
    context: Context,
    activeCallSession: MutableState<ChatCallSession?>,
    isCallScreenVisible: MutableState<Boolean>,
    currentUsername: MutableState<String>,
    callBannerText: MutableState<String>,
) {
    val started = TalraviaAgoraCallManager.startCall(
        context = context.applicationContext,
        callsApi = callsApi,
        channelId = session.channelId,
        callId = session.callId,
        userId = currentUserId,
        preferSpeaker = session.isVideo,
        startWithVideo = session.isVideo,
        isOutgoing = session.isOutgoing,
    )
    // The banner shows the exception message, or "неизвестно" when it has none.
    if (started.isFailure) {
        callBannerText.value = "Ошибка звонка: ${started.exceptionOrNull()?.message ?: "неизвестно"}"
        return
    }
    // On success the old banner text is cleared before the session becomes visible.
    callBannerText.value = ""
    activeCallSession.value = session
    isCallScreenVisible.value = true
    // The overlay is shown expanded with the current username as it stands at this moment.
    TalraviaGlobalCallOverlay.show(session, currentUserId, currentUsername.value, isExpanded = true)
}
