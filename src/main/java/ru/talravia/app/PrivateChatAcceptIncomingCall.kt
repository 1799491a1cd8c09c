/*
 * Accepts a pending incoming private call by handing the offer, the call and user APIs, the
 * Android context and the call-related Compose state holders to acceptIncomingPrivateCall. It does
 * no work of its own, so every state change and network call comes from that function.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendCallsApi

internal suspend fun privateChatAcceptIncomingCall(
    pendingIncoming: IncomingCallOffer,
    currentUserId: String,
    callsApi: BackendCallsApi,
    chatId: String,
    context: Context,
    peerHandleState: MutableState<String>,
    peerAvatarUrlState: MutableState<String>,
    incomingCallOfferState: MutableState<IncomingCallOffer?>,
    activeCallSessionState: MutableState<ChatCallSession?>,
    isCallScreenVisibleState: MutableState<Boolean>,
    currentUsernameState: MutableState<String>,
    callBannerTextState: MutableState<String>,
    actionAlertContentState: MutableState<TalraviaActionAlertContent?>,
) {
    // The argument order differs from this function's parameter order: pendingIncoming is passed
    // last, after actionAlertContentState.
    acceptIncomingPrivateCall(
        currentUserId,
        callsApi,
        chatId,
        context,
        peerHandleState,
        peerAvatarUrlState,
        incomingCallOfferState,
        activeCallSessionState,
        isCallScreenVisibleState,
        currentUsernameState,
        callBannerTextState,
        actionAlertContentState,
        pendingIncoming,
    )
}
