/*
 * Wraps the call-signalling backend in suspending methods for RTC tokens, call state, invite
 * candidates, invites, accept, decline and end signals, participant lists and participant leaves.
 * Each public method switches to Dispatchers.IO before doing its work, which keeps blocking
 * network calls off the caller's thread. Most methods hand off to a same-named overload that also
 * takes endpoints.gatewayUrl. Setting state and terminal signals instead build a request object
 * that is given this instance. Accept and decline share one private path that differs only by
 * endpoint and channel id.
 */
package ru.talravia.core.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType

class BackendCallsApi(
    internal val endpoints: BackendEndpoints,
    enableLogs: Boolean
) {
    /**
     * Built once when the instance is constructed; enableLogs is read only here, so changing
     * logging needs a new instance.
     */
    internal val client = NetworkFactory.createHttpClient(enableLogs)
    /**
     * Parsed once here rather than on every request; internal so request helpers in the same
     * module can reuse it.
     */
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * Defaults are applied here, so callers get role "publisher" and a null callId unless they
     * pass others.
     */
    suspend fun getRtcToken(
        channelId: String,
        uid: Int,
        callId: String? = null,
        role: String = "publisher"
    ): Result<AgoraRtcTokenPayload> = withContext(Dispatchers.IO) {
        // No member of this class has a baseUrl parameter, so this call resolves to the overload
        // that takes one rather than recursing.
        getRtcToken(
            channelId = channelId,
            uid = uid,
            baseUrl = endpoints.gatewayUrl,
            role = role,
            callId = callId
        )
    }

    suspend fun getCallState(chatId: String): Result<CallSignalState> = withContext(Dispatchers.IO) {
        getCallState(
            chatId = chatId,
            baseUrl = endpoints.gatewayUrl
        )
    }

    /**
     * Only chatId is required; every other field defaults to null and is passed to the helper
     * unchanged.
     */
    suspend fun setCallState(
        chatId: String,
        requestId: String? = null,
        channelId: String? = null,
        callerId: String? = null,
        calleeId: String? = null,
        status: String? = null,
        callType: String? = null
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The helper receives this instance, which gives it the internal endpoints, client and
        // media type.
        BackendCallsApiSetCallState(
            chatId = chatId,
            api = this@BackendCallsApi,
            requestId = requestId,
            channelId = channelId,
            callerId = callerId,
            calleeId = calleeId,
            status = status,
            callType = callType
        ).execute()
    }

    suspend fun getInviteCandidates(callerId: String): Result<List<CallInviteCandidate>> = withContext(Dispatchers.IO) {
        getInviteCandidates(
            callerId = callerId,
            baseUrl = endpoints.gatewayUrl
        )
    }

    suspend fun sendInvite(
        callId: String,
        callerId: String,
        calleeId: String,
        callerName: String,
        chatId: String,
        channelId: String,
        callType: String
    ): Result<CallInviteResult> = withContext(Dispatchers.IO) {
        sendInvite(
            callId = callId,
            callerId = callerId,
            calleeId = calleeId,
            callerName = callerName,
            chatId = chatId,
            channelId = channelId,
            callType = callType,
            baseUrl = endpoints.gatewayUrl
        )
    }

    /**
     * Shares the terminal-signal path with decline but is the one that forwards a channelId.
     */
    suspend fun sendAccepted(
        chatId: String,
        callId: String,
        callerId: String,
        calleeId: String,
        channelId: String,
        callType: String
    ): Result<Boolean> = sendTerminalSignal("/calls/accepted", chatId, callId, callerId, calleeId, channelId, callType)

    /**
     * Uses "/calls/decline" and passes null for channelId, since a decline carries no channel.
     */
    suspend fun sendDeclined(
        chatId: String,
        callId: String,
        callerId: String,
        calleeId: String,
        callType: String
    ): Result<Boolean> = sendTerminalSignal("/calls/decline", chatId, callId, callerId, calleeId, null, callType)

    /**
     * Kept apart from the terminal-signal path because it also sends endedById.
     */
    suspend fun sendEnded(
        chatId: String,
        callId: String,
        callerId: String,
        calleeId: String,
        callType: String,
        endedById: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        sendEnded(
            chatId = chatId,
            callId = callId,
            callerId = callerId,
            calleeId = calleeId,
            callType = callType,
            endedById = endedById,
            baseUrl = endpoints.gatewayUrl
        )
    }

    suspend fun getParticipants(callId: String): Result<List<CallParticipant>> = withContext(Dispatchers.IO) {
        getParticipants(
            callId = callId,
            baseUrl = endpoints.gatewayUrl
        )
    }

    /**
     * The requestId argument is forwarded as the callId of the underlying call.
     */
    suspend fun leaveParticipant(requestId: String, chatId: String, userId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        leaveParticipant(
            callId = requestId,
            chatId = chatId,
            userId = userId,
            baseUrl = endpoints.gatewayUrl
        )
    }

    private suspend fun sendTerminalSignal(
        endpoint: String,
        chatId: String,
        callId: String,
        callerId: String,
        calleeId: String,
        channelId: String?,
        callType: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // The request lives in BackendCallsApiSendTerminalSignal; endpoint selects the path, e.g.
        // "/calls/accepted".
        BackendCallsApiSendTerminalSignal(
            chatId = chatId,
            callId = callId,
            callerId = callerId,
            calleeId = calleeId,
            callType = callType,
            channelId = channelId,
            api = this@BackendCallsApi,
            endpoint = endpoint
        ).execute()
    }
}
