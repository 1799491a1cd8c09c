/*
 * Converts backend JSON objects from org.json into chat models: private and group chat previews,
 * public channel search results, typing state and private messages. Each converter reads fields
 * through opt* defaults, trims strings and clamps counts and timestamps to zero or more. The
 * nullable converters return null when a required id is missing. Private helpers do the lenient
 * parsing: timestamps given as numbers, numeric strings or {"value": ...} wrappers, string lists
 * taken from arrays or object keys, and media URLs sorted by extension, path segment or mime
 * query. putReplyTo writes reply fields under the same keys that optReplyTo reads.
 */
package ru.talravia.core.network

import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import ru.talravia.app.ParsedReplyPayload

/**
 * Returns null unless both chatID and peerUserID are non-blank after trimming; negative timestamp
 * or unread values are clamped, so "unread": -3 becomes 0.
 */
fun JSONObject.toPrivateChatPreview(): PrivateChatPreview? {
    val chatId = optString("chatID").trim()
    val peerId = optString("peerUserID").trim()
    if (chatId.isEmpty() || peerId.isEmpty()) {
        return null
    }
    // lastMessage stays null when the key is absent or when toChatLastMessage rejects the object.
    val lastMessage = optJSONObject("lastMessage")?.toChatLastMessage()
    return PrivateChatPreview(
        chatId = chatId,
        peerUserId = peerId,
        timestampMs = optLong("timestamp", 0L).coerceAtLeast(0L),
        unreadCount = optInt("unread", 0).coerceAtLeast(0),
        archived = optBoolean("archived", false),
        muted = optBoolean("muted", false),
        pinned = optBoolean("pinned", false),
        lastMessage = lastMessage
    )
}

fun JSONObject.toGroupChatPreview(): GroupChatPreview? {
    val chatId = optString("chatID").trim()
    if (chatId.isEmpty()) {
        return null
    }
    val usersIdsArray = optJSONArray("usersIDs")
    // Members come from the first non-empty source among the "usersIDs" array, the keys of a
    // "usersIDs" object, the "usersIds" array and the keys of a "usersIds" object; {"usersIDs":
    // {"u1": true}} gives ["u1"].
    val usersIds = usersIdsArray
        .toStringList()
        .ifEmpty {
            optJSONObject("usersIDs")
                .toStringKeyList()
        }
        .ifEmpty {
            optJSONArray("usersIds")
                .toStringList()
        }
        .ifEmpty {
            optJSONObject("usersIds")
                .toStringKeyList()
        }
    // A blank username becomes null, so resolveGroupChatType does not treat an empty string as a
    // channel marker.
    val channelUsername = optString("channelUsername")
        .trim()
        .ifEmpty { null }
    val onlyAdminCanPost = optBoolean("onlyAdminCanPost", false)
    // commentsEnabled defaults to true when absent, unlike the other flags; a blank imageURL gives
    // a null avatar.
    return GroupChatPreview(
        chatId = chatId,
        name = optString("name"),
        chatType = resolveGroupChatType(
            rawChatType = optString("chatType"),
            channelUsername = channelUsername,
            onlyAdminCanPost = onlyAdminCanPost
        ),
        timestampMs = optLong("timestamp", 0L).coerceAtLeast(0L),
        unreadCount = optInt("unread", 0).coerceAtLeast(0),
        archived = optBoolean("archived", false),
        muted = optBoolean("muted", false),
        pinned = optBoolean("pinned", false),
        onlyAdminCanPost = onlyAdminCanPost,
        channelUsername = channelUsername,
        commentsEnabled = optBoolean("commentsEnabled", true),
        avatarUrl = optString("imageURL").ifBlank { null },
        isBlocked = optBoolean("isBlocked", false),
        lastMessage = optJSONObject("lastMessage")?.toChatLastMessage(),
        userIds = usersIds
    )
}

/**
 * Returns "channel" when the lowercased raw type contains "channel", when a non-blank channel
 * username exists, or when only admins can post; otherwise "group", even for a null or empty raw
 * type. For example, raw "group" with onlyAdminCanPost true still yields "channel".
 */
fun resolveGroupChatType(
    rawChatType: String?,
    channelUsername: String?,
    onlyAdminCanPost: Boolean
): String {
    val normalized = rawChatType
        ?.trim()
        ?.orEmpty()
        ?.lowercase()
        .orEmpty()
    if (normalized == "channel" || normalized.contains("channel")) {
        return "channel"
    }
    if (!channelUsername.isNullOrBlank() || onlyAdminCanPost) {
        return "channel"
    }
    return "group"
}

/**
 * Both chatID and the lowercased channelUsername are required; "MyChan" is stored as "mychan".
 */
fun JSONObject.toSearchPublicChannel(): SearchPublicChannel? {
    val chatId = optString("chatID").trim()
    val channelUsername = optString("channelUsername")
        .trim()
        .lowercase()
    if (chatId.isEmpty() || channelUsername.isEmpty()) {
        return null
    }
    // usersCount may arrive as a number or a numeric string; 3.9 truncates to 3, "12a" falls back
    // to 0, and negative values are clamped later.
    val followersCount = when (val raw = opt("usersCount")) {
        is Number -> raw.toInt()
        is String -> raw.toIntOrNull()
        else -> null
    } ?: 0
    return SearchPublicChannel(
        chatId = chatId,
        name = optString("name"),
        imageUrl = optString("imageURL").takeIf { it.isNotBlank() },
        adminId = optString("adminID"),
        channelUsername = channelUsername,
        usersCount = followersCount.coerceAtLeast(0),
        isBlocked = optBoolean("isBlocked", false)
    )
}

/**
 * The type defaults to "text", and the text falls back through text, notificationBody and
 * description. The sender falls back from senderID to userID and then to null. The message is
 * dropped only when it has no id and no visible text.
 */
private fun JSONObject.toChatLastMessage(): ChatLastMessage? {
    val rawType = optString("type").trim()
    val normalizedType = if (rawType.isEmpty()) "text" else rawType
    val rawText = optString("text")
        .ifBlank { optString("notificationBody") }
        .ifBlank { optString("description") }
    val id = optString("id").trim()
    val senderId = optString("senderID")
        .ifBlank { optString("userID") }
        .ifBlank { null }
    // created is accepted as a number, a numeric string or an object holding "value"; it is
    // neither clamped nor converted from seconds, and it stays null when unparseable.
    val created = when (val raw = opt("created")) {
        is Number -> raw.toLong()
        is String -> raw.toLongOrNull()
        is JSONObject -> {
            when (val value = raw.opt("value")) {
                is Number -> value.toLong()
                is String -> value.toLongOrNull()
                else -> null
            }
        }
        else -> null
    }
    if (id.isEmpty() && rawText.isBlank()) {
        return null
    }
    return ChatLastMessage(
        id = id,
        type = normalizedType,
        text = rawText,
        senderId = senderId,
        createdAtMs = created
    )
}

/**
 * A null array yields an empty list; entries are trimmed and blank ones dropped, so ["a", " ", " b
 * "] gives ["a", "b"].
 */
fun JSONArray?.toStringList(): List<String> {
    if (this == null) {
        return emptyList()
    }
    return buildList {
        for (index in 0 until length()) {
            val value = optString(index).trim()
            if (value.isNotEmpty()) {
                add(value)
            }
        }
    }
}

/**
 * Returns the object's keys, trimmed and without empty ones, in the object's iteration order;
 * values are ignored.
 */
fun JSONObject?.toStringKeyList(): List<String> {
    if (this == null) {
        return emptyList()
    }
    return buildList {
        val keys = keys()
        while (keys.hasNext()) {
            val key = keys.next().trim()
            if (key.isNotEmpty()) {
                add(key)
            }
        }
    }
}

/**
 * Extensions and "/video/" are checked only on the part before '?', so "clip.mp4?t=1" matches,
 * while "mime=video" is searched in the whole string, query included.
 */
private fun String.looksLikeVideoMediaUrl(): Boolean {
    val normalized = trim().lowercase()
    if (normalized.isEmpty()) {
        return false
    }
    val withoutQuery = normalized.substringBefore('?')
    return withoutQuery.endsWith(".mp4") ||
        withoutQuery.endsWith(".mov") ||
        withoutQuery.endsWith(".m4v") ||
        withoutQuery.endsWith(".webm") ||
        withoutQuery.endsWith(".mkv") ||
        withoutQuery.contains("/video/") ||
        normalized.contains("mime=video")
}

/**
 * Works the same way as the video check, with image extensions, "/image/" and "mime=image".
 */
private fun String.looksLikeImageMediaUrl(): Boolean {
    val normalized = trim().lowercase()
    if (normalized.isEmpty()) {
        return false
    }
    val withoutQuery = normalized.substringBefore('?')
    return withoutQuery.endsWith(".jpg") ||
        withoutQuery.endsWith(".jpeg") ||
        withoutQuery.endsWith(".png") ||
        withoutQuery.endsWith(".webp") ||
        withoutQuery.endsWith(".heic") ||
        withoutQuery.endsWith(".gif") ||
        withoutQuery.contains("/image/") ||
        normalized.contains("mime=image")
}

/**
 * Works the same way as the video check, with audio extensions, "/audio/" and "mime=audio".
 */
private fun String.looksLikeAudioMediaUrl(): Boolean {
    val normalized = trim().lowercase()
    if (normalized.isEmpty()) {
        return false
    }
    val withoutQuery = normalized.substringBefore('?')
    return withoutQuery.endsWith(".m4a") ||
        withoutQuery.endsWith(".aac") ||
        withoutQuery.endsWith(".mp3") ||
        withoutQuery.endsWith(".ogg") ||
        withoutQuery.endsWith(".wav") ||
        withoutQuery.endsWith(".opus") ||
        withoutQuery.contains("/audio/") ||
        normalized.contains("mime=audio")
}

/**
 * Accepts a number or a numeric string and returns null for anything else, including a missing
 * key.
 */
private fun JSONObject.optDoubleCompat(name: String): Double? {
    return when (val value = opt(name)) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

/**
 * Returns the trimmed input text, not a reformatted double, so "  55.750 " gives "55.750"; "NaN"
 * and "Infinity" parse as doubles and are rejected explicitly.
 */
fun normalizeLocationCoordinate(raw: String?): String? {
    val normalized = raw?.trim().orEmpty()
    if (normalized.isEmpty()) {
        return null
    }
    val value = normalized.toDoubleOrNull() ?: return null
    if (value.isNaN() || value.isInfinite()) {
        return null
    }
    return normalized
}

/**
 * Same rules as normalizeLocationCoordinate, but a Number is converted with toString, so 37.6
 * gives "37.6"; other types give null.
 */
private fun parseLocationCoordinateString(raw: Any?): String? {
    val source = when (raw) {
        is Number -> raw.toString()
        is String -> raw.trim()
        else -> ""
    }
    if (source.isEmpty()) {
        return null
    }
    val value = source.toDoubleOrNull() ?: return null
    if (value.isNaN() || value.isInfinite()) {
        return null
    }
    return source
}

/**
 * updatedAtMs takes precedence over updatedAt, and 0 is used when neither parses to a positive
 * value.
 */
fun JSONObject.toChatTypingState(): ChatTypingState {
    val isTyping = optBoolean("isTyping", false)
    val updatedAtMs = parseEpochMsLikeValue(opt("updatedAtMs"))
        ?: parseEpochMsLikeValue(opt("updatedAt"))
        ?: 0L
    return ChatTypingState(
        isTyping = isTyping,
        updatedAtMs = updatedAtMs.coerceAtLeast(0L)
    )
}

/**
 * Zero and negative values give null. Fractions are truncated before the seconds check, so
 * 1700000000.7 becomes 1700000000000 while 1700000000000 is kept as is.
 */
private fun parseEpochMsLikeValue(raw: Any?): Long? {
    val numeric = when (raw) {
        is Number -> raw.toDouble()
        is String -> raw.trim().toDoubleOrNull()
        is JSONObject -> parseEpochMsLikeValue(raw.opt("value"))?.toDouble()
        else -> null
    } ?: return null
    if (numeric <= 0.0) {
        return null
    }
    val longValue = numeric.toLong()
    // Values below this threshold are treated as epoch seconds.
    return if (longValue < 10_000_000_000L) {
        longValue * 1_000L
    } else {
        longValue
    }
}

/**
 * Returns null unless id, chatID and senderID are all non-blank after trimming.
 */
fun JSONObject.toPrivateChatMessage(): PrivateChatMessage? {
    val id = optString("id").trim()
    val chatId = optString("chatID").trim()
    val senderId = optString("senderID").trim()
    if (id.isEmpty() || chatId.isEmpty() || senderId.isEmpty()) {
        return null
    }

    // Parsed like toChatLastMessage's created; a null or negative result becomes 0 in the
    // constructed message.
    val createdAtMs = when (val created = opt("created")) {
        is Number -> created.toLong()
        is String -> created.toLongOrNull()
        is JSONObject -> {
            when (val value = created.opt("value")) {
                is Number -> value.toLong()
                is String -> value.toLongOrNull()
                else -> null
            }
        }

        else -> null
    }
    val type = optString("type").takeIf { it.isNotBlank() } ?: "text"
    // Each fallback is the first URL that looks like that media kind, else the first URL. With
    // ["a.jpg", "b.mp4"] the video fallback is "b.mp4", and with ["x.bin"] every fallback is
    // "x.bin".
    val mediaUrls = optJSONArray("mediaURLs").toStringList()
    val legacyMediaUrl = mediaUrls.firstOrNull()
    val videoFallbackUrl = mediaUrls.firstOrNull { it.looksLikeVideoMediaUrl() } ?: legacyMediaUrl
    val imageFallbackUrl = mediaUrls.firstOrNull { it.looksLikeImageMediaUrl() } ?: legacyMediaUrl
    val audioFallbackUrl = mediaUrls.firstOrNull { it.looksLikeAudioMediaUrl() } ?: legacyMediaUrl

    // An explicit imageURL or imageUrl always wins; the fallback applies only to types "image" or
    // "photo", ignoring case, and any other type without an explicit URL yields null.
    val imageUrl = optString("imageURL").trim()
        .ifEmpty { optString("imageUrl").trim() }
        .ifEmpty {
            if (type.equals("image", true) || type.equals("photo", true)) {
                imageFallbackUrl
            } else {
                null
            }
        }

    // Same precedence as imageUrl, with the fallback limited to types "video" and "videocircle".
    val videoUrl = optString("videoURL").trim()
        .ifEmpty { optString("videoUrl").trim() }
        .ifEmpty {
            if (type.equals("video", true) || type.equals("videocircle", true)) {
                videoFallbackUrl
            } else {
                null
            }
        }

    // Same precedence, with the fallback limited to types "audio" and "voice".
    val audioUrl = optString("audioURL").trim()
        .ifEmpty { optString("audioUrl").trim() }
        .ifEmpty {
            if (type.equals("audio", true) || type.equals("voice", true)) {
                audioFallbackUrl
            } else {
                null
            }
        }

    val audioDuration = optDoubleCompat("audioDuration")
    // Without a location object the name and both coordinates are null; coordinates keep the text
    // as sent.
    val location = optJSONObject("location")
    val latitude = parseLocationCoordinateString(location?.opt("latitude"))
    val longitude = parseLocationCoordinateString(location?.opt("longitude"))
    val locationName = location?.optString("name")?.trim()?.takeIf { it.isNotEmpty() }

    // A negative documentSizeBytes becomes null, and reactions keep only non-blank keys and
    // values.
    return PrivateChatMessage(
        id = id,
        chatId = chatId,
        senderId = senderId,
        recipientId = optString("recipientID").ifBlank { null },
        type = type,
        text = optString("text"),
        createdAtMs = (createdAtMs ?: 0L).coerceAtLeast(0L),
        imageUrl = imageUrl,
        videoUrl = videoUrl,
        audioUrl = audioUrl,
        audioDurationSec = audioDuration?.coerceAtLeast(0.0),
        mediaUrls = mediaUrls,
        documentUrl = optString("documentURL").trim().ifEmpty { optString("documentUrl").trim() }.ifEmpty { null },
        documentName = optString("documentName").trim().ifEmpty { null },
        documentMimeType = optString("documentMimeType").trim().ifEmpty { null },
        documentSizeBytes = when (val value = opt("documentSizeBytes")) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
            else -> null
        }?.takeIf { it >= 0L },
        locationName = locationName,
        locationLatitude = latitude,
        locationLongitude = longitude,
        eventId = optString("eventID").trim().ifEmpty { null },
        storyId = optString("storyID").trim().ifEmpty { null },
        postId = optString("postID").trim().ifEmpty { null },
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        reactions = optJSONObject("reactions").toStringMap(),
        forwardedFromType = optString("forwardedFromType").trim().ifEmpty { null },
        forwardedFromId = optString("forwardedFromID").trim().ifEmpty { null },
        forwardedFromName = optString("forwardedFromName").trim().ifEmpty { null },
        forwardedFromVerified = optBoolean("forwardedFromVerified", false),
        isEdited = optBoolean("isEdited", false),
        replyTo = optReplyTo(),
    )
}

/** The message a message answers, when it carries one (a replied message id). */
internal fun JSONObject.optReplyTo(): ParsedReplyPayload? = optString("replyToMessageID").trim().takeIf { it.isNotEmpty() }?.let {
    // Sender name and text are kept untrimmed, and absent reply fields become empty strings rather
    // than null.
    ParsedReplyPayload(it, optString("replyToSenderID").trim(), optString("replyToSenderName"), optString("replyToText"))
}

/** Puts the message [reply] answers, as [optReplyTo] reads it back. */
internal fun JSONObject.putReplyTo(reply: ParsedReplyPayload): JSONObject = put("replyToMessageID", reply.messageId)
    .put("replyToSenderID", reply.senderId)
    .put("replyToSenderName", reply.senderName)
    .put("replyToText", reply.previewText)

/**
 * Keys are trimmed for output but values are read with the raw key. When " a" and "a" both exist,
 * whichever is iterated last wins for "a".
 */
private fun JSONObject?.toStringMap(): Map<String, String> {
    if (this == null) {
        return emptyMap()
    }
    val output = mutableMapOf<String, String>()
    val keys = keys()
    while (keys.hasNext()) {
        val rawKey = keys.next()
        val key = rawKey.trim()
        if (key.isEmpty()) {
            continue
        }
        val value = optString(rawKey).trim()
        if (value.isNotEmpty()) {
            output[key] = value
        }
    }
    return output
}

/**
 * Builds "m_<nowMs>_<n>", where n is drawn from the inclusive range 100000..999999, so the suffix
 * always has six digits, for example "m_1700000000000_482913".
 */
fun buildMessageId(nowMs: Long): String {
    return "m_${nowMs}_${(100000..999999).random(Random)}"
}
