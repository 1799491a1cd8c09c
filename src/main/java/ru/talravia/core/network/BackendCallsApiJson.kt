/*
 * Sorts call-invite denial codes, maps them to user-facing messages, and turns server JSON objects
 * into call signal state, invite candidates and call participants. The two denial helpers work
 * from the same set of codes. The hard-denial check lowercases its input, while the message mapper
 * compares trimmed codes exactly as given. Each parser trims string fields and returns null when a
 * required id is blank. Each also reads timestamps given as numbers or numeric strings and treats
 * missing or unparseable ones as 0.
 */
package ru.talravia.core.network

import kotlin.math.max

import org.json.JSONObject

// Call invite helpers and typed parsing of call payloads.

internal fun CallInviteResult.isAcceptedDelivery(): Boolean = ok && sent > 0

/**
 * Returns true only for codes in the fixed set after trimming and lowercasing, so " BadDeviceToken
 * " matches "baddevicetoken". Null or blank input gives false.
 */
internal fun isHardCallInviteDenialReason(reason: String?): Boolean {
    val safe = reason?.trim()?.lowercase().orEmpty()
    if (safe.isEmpty()) return false

    return safe in setOf(
        "call_privacy_nobody",
        "call_privacy_following_only",
        "call_privacy_mutuals_only",
        "blocked_by_user",
        "you_blocked_user",
        "user_not_found",
        "call_participants_limit_reached",
        "callee_voip_token_missing",
        "callee_voip_token_invalid",
        "apns_send_failed",
        "baddevicetoken",
        "devicetokennotfortopic",
        "unregistered",
    )
}

/**
 * Known codes get a fixed message. Any other code yields the trimmed fallback, or a generic
 * send-error text when the fallback is null or blank. Codes are compared after trimming only, so
 * their case must equal the listed spellings; "baddevicetoken" lands in the fallback branch.
 */
internal fun userMessageForCallInviteDeniedReason(reason: String?, fallbackMessage: String?): String {
    val code = reason?.trim()
    return when (code) {
        "call_privacy_nobody" -> "Пользователь отключил входящие вызовы"
        "call_privacy_following_only" -> "Пользователь принимает звонки только от подписчиков"
        "call_privacy_mutuals_only" -> "Пользователь принимает звонки только от взаимных подписок"
        "blocked_by_user" -> "Пользователь вас заблокировал"
        "you_blocked_user" -> "Сначала разблокируйте пользователя"
        "user_not_found" -> "Пользователь не найден"
        "call_participants_limit_reached" -> "Звонок заполнен. Максимум 8 участников."
        "callee_voip_token_missing", "callee_voip_token_invalid", "apns_send_failed",
        "BadDeviceToken", "DeviceTokenNotForTopic", "Unregistered" ->
            "Пользователь недоступен для звонка"
        else -> fallbackMessage?.trim().orEmpty().ifEmpty { "Ошибка отправки" }
    }
}

internal fun JSONObject.toCallSignalState(): CallSignalState? {
    // The chat key comes from "chatID" and falls back to "id". If both are blank, the parser
    // returns null below.
    val chatID = optString("chatID").trim().ifEmpty { optString("id").trim() }
    val requestID = optString("requestID").trim()
    val channelID = optString("channelID").trim()
    val callerID = optString("callerID").trim()
    val calleeID = optString("calleeID").trim()
    val status = optString("status").trim().lowercase()
    // A missing or blank callType defaults to "audio". Status and callType are lowercased before
    // use.
    val callType = optString("callType").trim().lowercase().ifEmpty { "audio" }
    if (chatID.isEmpty()) return null
    // Timestamp may arrive as a number or as a numeric string.
    val updatedAtMs = when (val raw = opt("updatedAtMs")) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull()
        else -> null
    } ?: 0L
    // wasAccepted is true when the flag is set or the status is "accepted". Negative timestamps
    // are clamped to 0.
    return CallSignalState(
        chatId = chatID,
        requestId = requestID,
        channelId = channelID,
        callerId = callerID,
        calleeId = calleeID,
        status = status,
        callType = callType,
        wasAccepted = optBoolean("wasAccepted", false) || status == "accepted",
        updatedAtMs = updatedAtMs.coerceAtLeast(0L),
    )
}

internal fun JSONObject.toCallInviteCandidate(): CallInviteCandidate? {
    val id = optString("id").trim()
    val username = optString("username").trim()
    // Both id and username are required; if either is blank, the parser returns null.
    if (id.isEmpty() || username.isEmpty()) return null
    val isOnline = optBoolean("isOnline", false)
    val hideOnlineStatus = optBoolean("hideOnlineStatus", false)
    // Timestamp may arrive as a number or as a numeric string.
    val lastSeenMs = when (val raw = opt("lastSeenMs")) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull()
        else -> null
    } ?: 0L
    // A hidden status always reads Offline, even when isOnline is true. Otherwise the live flag
    // wins, and the remaining cases are derived from how long ago lastSeenMs was.
    val statusText = when {
        hideOnlineStatus -> "Offline"
        isOnline -> "Online"
        lastSeenMs <= 0L -> "Offline"
        else -> {
            // A lastSeenMs in the future is clamped to delta 0, which reads as "Online".
            val delta = (System.currentTimeMillis() - lastSeenMs).coerceAtLeast(0L)
            when {
                delta < 60_000L -> "Online"
                delta < 300_000L -> "Last seen recently"
                // Minutes are floored, so a delta of 330_000 gives "5 min ago". The max keeps the
                // count at 1 or more.
                delta < 3_600_000L -> "Last seen ${max(1, (delta / 60_000L).toInt())} min ago"
                // Hours are floored, so a delta of 7_200_000 gives "2 h ago". A delta of a day or
                // more reads Offline.
                delta < 86_400_000L -> "Last seen ${max(1, (delta / 3_600_000L).toInt())} h ago"
                else -> "Offline"
            }
        }
    }
    // Blank avatar URLs become null rather than empty strings.
    return CallInviteCandidate(
        userId = id,
        username = username,
        displayName = optString("name").trim(),
        isVerified = optBoolean("verified", false),
        avatarUrl = optString("avatarURL").trim().ifEmpty { null },
        compressedAvatarUrl = optString("c_avatarURL").trim().ifEmpty { null },
        presenceText = statusText,
    )
}

internal fun JSONObject.toCallParticipant(): CallParticipant? {
    val id = optString("id").trim()
    // Only id is required here; username may be blank.
    if (id.isEmpty()) return null
    val username = optString("username").trim()
    // Timestamp may arrive as a number or as a numeric string.
    val joinedAtMs = when (val raw = opt("joinedAtMs")) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull()
        else -> null
    } ?: 0L
    return CallParticipant(
        userId = id,
        username = username,
        displayName = optString("name").trim(),
        isVerified = optBoolean("verified", false),
        avatarUrl = optString("avatarURL").trim().ifEmpty { null },
        compressedAvatarUrl = optString("c_avatarURL").trim().ifEmpty { null },
        joinedAtMs = joinedAtMs.coerceAtLeast(0L),
    )
}
