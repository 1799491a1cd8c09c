/*
 * Adapts the decline action to declineIncomingPrivateCall, passing the chat, user and shared offer
 * state first and the pending offer last.
 */
package ru.talravia.app

import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendCallsApi

internal suspend fun declineIncomingCall(
    pendingIncomingOffer: IncomingCallOffer,
    callsApi: BackendCallsApi,
    chatId: String,
    currentUserId: String,
    incomingCallOffer: MutableState<IncomingCallOffer?>
) {
    declineIncomingPrivateCall(callsApi, chatId, currentUserId, incomingCallOffer, pendingIncomingOffer)
}
