/*
 * Receives FCM pushes and routes each data payload down one path: call-ending signals, call
 * invites, or anything else passed to SocialPushNotifier. Values are read by trying several key
 * spellings in order, then normalized to lowercase underscore markers before comparison. Ending
 * signals clear the call's push state and notification and may end the active call. Invites are
 * validated, filtered to the current account and deduplicated through CallPushState before a
 * notification shows.
 */
package ru.talravia.app

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class TalraviaFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Returns the first non-blank trimmed value among the keys in the given order, or an empty
     * string; e.g. {callId: " ", requestId: "42"} read with callID, callId, requestId yields "42".
     */
    private fun Map<String, String>.readAny(vararg keys: String): String {
        for (key in keys) {
            val value = this[key].orEmpty().trim()
            if (value.isNotEmpty()) return value
        }
        return ""
    }

    /**
     * Lowercases and turns hyphens and spaces into underscores, so "Incoming Call" becomes
     * "incoming_call".
     */
    private fun String.normalizeCallMarker(): String =
        trim().lowercase().replace("-", "_").replace(" ", "_")

    /**
     * An explicit invite marker in event or type wins outright; otherwise a call id is required,
     * plus a ringing status, a call or media type, or a channel id.
     */
    private fun isCallInviteLike(
        event: String,
        type: String,
        callId: String,
        data: Map<String, String>
    ): Boolean {
        if (setOf(event, type).any { it == "call_invite" || it == "callinvite" || it == "incoming_call" }) {
            return true
        }
        if (callId.isBlank()) return false

        val status = data.readAny("status", "callStatus", "call_state").normalizeCallMarker()
        if (status == "ringing") return true

        val callType = data.readAny(
            "callType",
            "call_type",
            "mediaType",
            "media_type"
        )
        val channelId = data.readAny("channelID", "channelId", "channel_id")
        return callType.isNotBlank() || channelId.isNotBlank()
    }

    override fun onNewToken(token: String) {
        if (token.isBlank()) return
        PushTokenRegistrar.syncFcmToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        if (data.isEmpty()) return

        val event = data.readAny("event").normalizeCallMarker()
        val type = data.readAny("type").normalizeCallMarker()
        val status = data.readAny("status", "callStatus", "call_state").normalizeCallMarker()
        val action = data.readAny("action").normalizeCallMarker()
        val explicitCallId = data.readAny("callID", "callId", "requestID", "requestId", "request_id")
        Log.d(
            "TALRAVIA-CallPush",
            "FCM payload received event=$event type=$type status=$status action=$action callId=${explicitCallId.ifBlank { "none" }}"
        )

        // Ending checks run before invite detection, so a payload with a call id and channel id
        // plus a terminal action is treated as an end, not an invite.
        val isTerminalCallSignal = status in TERMINAL_CALL_STATUSES
            || action in TERMINAL_CALL_ACTIONS
            || event in TERMINAL_CALL_EVENTS
        if (isTerminalCallSignal) {
            // Per-call cleanup needs an id; without one, only the active-call check below applies.
            if (explicitCallId.isNotBlank()) {
                CallPushState.markEnded(explicitCallId)
                CallPushNotifier.cancelCall(applicationContext, explicitCallId)
            }
            // The active call is ended when the payload names it, or names no call at all.
            if (explicitCallId.isBlank() || explicitCallId == TalraviaAgoraCallManager.activeCallId) {
                TalraviaAgoraCallManager.endCall()
            }
            return
        }

        // Non-invites go to SocialPushNotifier; when it yields no payload, nothing is shown.
        if (!isCallInviteLike(event, type, explicitCallId, data)) {
            SocialPushNotifier.payloadFromMessage(applicationContext, message)?.let { payload ->
                SocialPushNotifier.show(applicationContext, payload)
            }
            return
        }

        val callerId = data.readAny("callerID", "callerId", "caller_id")
        val calleeId = data.readAny("calleeID", "calleeId", "callee_id")
        val channelId = data.readAny("channelID", "channelId", "channel_id")
        // Without an explicit chat id, derive it from the channel name or the caller/callee pair
        val chatId = data.readAny("chatID", "chatId", "chat_id").ifEmpty {
            when {
                // E.g. channel "chataudio17" gives chat id "17"; with no matching channel, caller
                // "a" and callee "b" give "a-b".
                channelId.startsWith("chataudio") -> channelId.removePrefix("chataudio")
                channelId.startsWith("groupcall") -> channelId.removePrefix("groupcall")
                callerId.isNotBlank() && calleeId.isNotBlank() -> "$callerId-$calleeId"
                else -> ""
            }
        }
        val callId = explicitCallId
        // Missing caller name and call type fall back to "TALRAVIA" and "audio".
        val callerName = data.readAny("callerName", "caller_name").ifEmpty { "TALRAVIA" }
        val callType = data.readAny("callType", "call_type", "mediaType", "media_type").ifEmpty { "audio" }

        val inviteData = CallPushPayload(
            chatId = chatId,
            callId = callId,
            channelId = channelId,
            callerId = callerId,
            calleeId = calleeId,
            callerName = callerName,
            callType = callType
        )
        // An invite with no call id, or whose chat id could not be derived, is logged and dropped.
        if (inviteData.callId.isBlank() || inviteData.chatId.isBlank()) {
            Log.w("TALRAVIA-CallPush", "Malformed call invite payload: $data")
            return
        }
        // The account filter applies only when both the callee id and the current user id are
        // known; if either is blank, the invite proceeds.
        val currentUserId = AppSessionStore.resolveCurrentUserId(applicationContext)
        if (
            inviteData.calleeId.isNotBlank()
            && currentUserId.isNotBlank()
            && inviteData.calleeId != currentUserId
        ) {
            Log.d("TALRAVIA-CallPush", "Ignoring call invite for another account: ${inviteData.calleeId}")
            return
        }

        // Only an Accepted result shows the incoming notification; Duplicate and Stale results are
        // just logged.
        when (CallPushState.markIncoming(inviteData.callId)) {
            IncomingMarkResult.Accepted -> {
                Log.d(
                    "TALRAVIA-CallPush",
                    "Incoming call invite accepted callId=${inviteData.callId} chatId=${inviteData.chatId} calleeId=${inviteData.calleeId}"
                )
                CallPushNotifier.showIncoming(applicationContext, inviteData)
            }
            IncomingMarkResult.Duplicate -> {
                Log.d("TALRAVIA-CallPush", "Duplicate call invite ignored callId=${inviteData.callId}")
            }
            IncomingMarkResult.Stale -> {
                Log.d("TALRAVIA-CallPush", "Stale call invite ignored callId=${inviteData.callId}")
            }
        }
    }
}
