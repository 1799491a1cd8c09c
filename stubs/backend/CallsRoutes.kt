// Part of the in-memory stand-in for the app's backend server (see BackendStandIn.kt).
package ru.talravia.stubs.backend

import org.json.JSONObject

/**
 * Calls: the signal state per chat, invites (refused by call privacy and blocks with the app's
 * reason codes), accept, decline, end, participants, invite candidates and the RTC token. An
 * invite is delivered into the callee's call state, which the callee reads back.
 */
internal fun Routes.calls(state: State) {
    fun setState(chatId: String, status: String, call: Call) {
        if (chatId.isEmpty()) return
        val requestId = call.str("requestID", "callID")
        val previous = state.callStates[chatId]
        val sameCall = previous != null && (requestId.isEmpty() || previous.optString("requestID") == requestId)
        // An earlier call's late end or decline leaves the chat's newer live call as it is.
        if (!sameCall && status in setOf("ended", "declined") && previous?.optString("status") in setOf("ringing", "accepted")) return
        val next = if (sameCall) previous!! else obj("chatID" to chatId, "wasAccepted" to false)
        if (requestId.isNotEmpty()) next.put("requestID", requestId)
        call.str("channelID").takeIf { it.isNotEmpty() }?.let { next.put("channelID", it) }
        call.str("callerID").takeIf { it.isNotEmpty() }?.let { next.put("callerID", it) }
        call.str("calleeID").takeIf { it.isNotEmpty() }?.let { next.put("calleeID", it) }
        call.str("callType").lowercase().takeIf { it.isNotEmpty() }?.let { next.put("callType", it) }
        if (status.isNotEmpty()) next.put("status", status)
        if (status == "accepted") next.put("wasAccepted", true)
        next.put("updatedAtMs", state.now())
        state.callStates[chatId] = next
    }

    fun participants(callId: String): LinkedHashMap<String, Long> = state.callParticipants.getOrPut(callId) { LinkedHashMap() }

    fun personJson(userId: String): JSONObject? = state.users[userId]?.let { user ->
        obj(
            "id" to user.id,
            "username" to user.username,
            "name" to user.name,
            "verified" to user.isVerified,
            "avatarURL" to user.avatarUrl.ifBlank { null },
            "c_avatarURL" to user.compressedAvatarUrl.ifBlank { null },
        )
    }

    on("/calls/state/set") { call ->
        setState(call.need("chatID"), call.str("status").lowercase(), call)
        ok()
    }

    on("/calls/state/get") { call ->
        val current = state.callStates[call.need("chatID")] ?: return@on ok()
        val answer = JSONObject(current.toString()).put("ok", true).put("state", current)
        json(answer)
    }

    on("/calls/invite") { call ->
        val callId = call.need("callID")
        val callerId = call.need("callerID")
        val calleeId = call.need("calleeID")
        state.needUser(callerId)
        state.contactDenial(callerId, calleeId, "call")?.let { reason -> throw HttpError(403, reason, reason) }
        val joined = participants(callId)
        check(joined.size < 8 || calleeId in joined, 409, "call_participants_limit_reached", "call_participants_limit_reached")
        joined.putIfAbsent(callerId, state.now())
        setState(call.str("chatID"), "ringing", call)
        ok("sent" to 1)
    }

    on("/calls/accepted", "/calls/decline", "/calls/end") { call ->
        val callId = call.need("callID", "requestID")
        val calleeId = call.str("calleeID")
        val status = when {
            call.path.endsWith("/accepted") -> "accepted"
            call.path.endsWith("/decline") -> "declined"
            else -> "ended"
        }
        when (status) {
            "accepted" -> if (calleeId.isNotEmpty()) participants(callId).putIfAbsent(calleeId, state.now())
            "declined" -> participants(callId).remove(calleeId)
            else -> state.callParticipants.remove(callId)
        }
        setState(call.need("chatID"), status, call)
        state.callStates[call.str("chatID")]?.takeIf { it.optString("requestID") == callId }?.let { current ->
            call.str("endedByID").takeIf { it.isNotEmpty() }?.let { current.put("endedByID", it) }
        }
        ok()
    }

    on("/calls/participants/leave") { call ->
        val callId = call.need("callID", "requestID")
        val joined = participants(callId)
        joined.remove(call.need("userID"))
        if (joined.size <= 1) {
            state.callParticipants.remove(callId)
            val chatId = call.str("chatID")
            if (state.callStates[chatId]?.optString("requestID") == callId) setState(chatId, "ended", call)
        }
        ok("participantsCount" to (state.callParticipants[callId]?.size ?: 0))
    }

    on("/calls/participants/list") { call ->
        val joined = state.callParticipants[call.need("callID", "requestID")].orEmpty()
        ok("participants" to arr(joined.mapNotNull { (userId, at) -> personJson(userId)?.put("joinedAtMs", at) }))
    }

    on("/calls/invite-candidates") { call ->
        val callerId = call.need("callerID", "userID")
        val candidates = (state.followingOf(callerId) + state.followersOf(callerId)).distinct()
            .filter { it != callerId && state.contactDenial(callerId, it, "call") == null }
            .mapNotNull { userId ->
                val user = state.users[userId] ?: return@mapNotNull null
                personJson(userId)
                    ?.put("isOnline", !user.hideOnlineStatus && state.isOnline(user))
                    ?.put("hideOnlineStatus", user.hideOnlineStatus)
                    ?.put("lastSeenMs", if (user.hideOnlineStatus) 0L else user.lastSeenMs)
            }
        ok("users" to arr(candidates), "candidates" to arr(candidates))
    }

    on("/calls/rtc-token") { call ->
        val channel = call.need("channelID", "channel")
        val uid = call.int("uid", 0)
        val role = call.str("role").ifEmpty { "publisher" }
        val expiresAt = state.now() / 1000 + 3600
        ok(
            "token" to "standin-rtc-$channel-$uid-$role-$expiresAt",
            "appId" to "standin",
            "channel" to channel,
            "uid" to uid,
            "role" to role,
            "callID" to call.str("callID").ifEmpty { null },
            "expiresAt" to expiresAt,
        )
    }
}
