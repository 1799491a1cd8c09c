/*
 * Starts or opens an outgoing private call by passing the chat and user IDs, the call and user
 * APIs, the Android context and the call-related state holders to openOutgoingPrivateCall. It adds
 * no logic of its own.
 */
package ru.talravia.app

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.talravia.core.network.BackendCallsApi
import ru.talravia.core.network.BackendUserApi

internal suspend fun privateChatOpenOutgoingCall(
    pendingOutgoing: Boolean,
    currentUserId: String,
    chatId: String,
    peerUserId: String,
    callsApi: BackendCallsApi,
    context: Context,
    activeCallSessionState: MutableState<ChatCallSession?>,
    isCallScreenVisibleState: MutableState<Boolean>,
    currentUsernameState: MutableState<String>,
    userApi: BackendUserApi,
    actionAlertContentState: MutableState<TalraviaActionAlertContent?>,
    peerHandleState: MutableState<String>,
    peerAvatarUrlState: MutableState<String>,
    callBannerTextState: MutableState<String>,
) {
    // pendingOutgoing is the first parameter here but is passed last to openOutgoingPrivateCall.
    // The other arguments keep their declared order.
    openOutgoingPrivateCall(
        currentUserId,
        chatId,
        peerUserId,
        callsApi,
        context,
        activeCallSessionState,
        isCallScreenVisibleState,
        currentUsernameState,
        userApi,
        actionAlertContentState,
        peerHandleState,
        peerAvatarUrlState,
        callBannerTextState,
        pendingOutgoing,
    )
}
