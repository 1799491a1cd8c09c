/*
 * Converts JSON objects from the notification and follow-request replies into AppNotificationItem
 * and PublicUserSummary. An entry without its required IDs yields null, which lets callers drop
 * it. Fields are read leniently: alternate keys, values that may be a number, an object or a
 * string, and blank strings all fall back to other keys or to null. The private helpers
 * parseTimestampMs and the two toLocationLabel overloads serve these converters.
 */
package ru.talravia.core.network

import java.time.Instant
import org.json.JSONObject

internal fun JSONObject.toPublicUserSummaryFromFollowRequests(): PublicUserSummary? {
    val id = optString("id").trim()
    if (id.isEmpty()) return null
    // "followers" may be a count or an object, and for an object its number of keys is used, so
    // {"a":1,"b":2} gives 2. Otherwise the value comes from followersCount.
    val followersCount = when (val followers = opt("followers")) {
        is Number -> followers.toInt()
        is JSONObject -> followers.length()
        else -> optInt("followersCount", 0)
    }
    val followingCount = when (val following = opt("following")) {
        is Number -> following.toInt()
        is JSONObject -> following.length()
        else -> optInt("followingCount", 0)
    }
    // avatarURL is preferred and c_avatarURL is the fallback. If both are blank, the result is
    // null.
    val avatarUrl = optString("avatarURL").ifBlank {
        optString("c_avatarURL")
    }.ifBlank { null }
    // Location is resolved in this order: a "location" object or string, then top-level
    // cityAndCountry, then top-level city and country. For example, with no location, city "Riga"
    // and a blank country, the result is "Riga".
    val location = when (val value = opt("location")) {
        is JSONObject -> value.toLocationLabel()
        is String -> value.toLocationLabel()
        else -> null
    }?.ifBlank { null } ?: optString("cityAndCountry").trim().ifBlank { null }
        ?: when {
            optString("city").trim().isNotEmpty() && optString("country").trim().isNotEmpty() ->
                "${optString("city").trim()}, ${optString("country").trim()}"

            optString("city").trim().isNotEmpty() -> optString("city").trim()
            optString("country").trim().isNotEmpty() -> optString("country").trim()
            else -> null
        }

    // username is kept even when empty. A user counts as verified if either key is true, and
    // negative counts are clamped to 0.
    return PublicUserSummary(
        id = id,
        username = optString("username").trim(),
        name = optString("name").trim().ifBlank { null },
        bio = optString("bio").trim().ifBlank { null },
        avatarUrl = avatarUrl,
        isClosed = optBoolean("isClosed", false),
        isVerified = optBoolean("verified", false) || optBoolean("isVerified", false),
        isAdmin = optBoolean("isAdmin", false),
        followersCount = followersCount.coerceAtLeast(0),
        followingCount = followingCount.coerceAtLeast(0),
        location = location
    )
}

/**
 * Zero or negative numbers give null. A string must parse with Instant.parse or it gives null, and
 * an object is unwrapped through its "value" key. For example, 1700000000 is read as seconds and
 * becomes 1700000000000.
 */
private fun parseTimestampMs(raw: Any?): Long? {
    return when (raw) {
        // Numbers below 10^10 are treated as seconds, larger ones as milliseconds.
        is Number -> raw.toLong().takeIf { it > 0L }?.let { value ->
            if (value < 10_000_000_000L) value * 1000L else value
        }

        is String -> runCatching { Instant.parse(raw).toEpochMilli() }.getOrNull()
        is JSONObject -> parseTimestampMs(raw.opt("value"))
        else -> null
    }
}

private fun String.toLocationLabel(): String? {
    val normalized = trim()
    return normalized.takeIf { it.isNotEmpty() }
}

/**
 * Takes "name" first, then cityAndCountry, then city and country joined as "City, Country", or
 * whichever one of them is present.
 */
private fun JSONObject.toLocationLabel(): String? {
    val explicitName = optString("name").trim()
    if (explicitName.isNotEmpty()) return explicitName
    val cityAndCountry = optString("cityAndCountry").trim()
    if (cityAndCountry.isNotEmpty()) return cityAndCountry
    val city = optString("city").trim()
    val country = optString("country").trim()
    return if (city.isNotEmpty() && country.isNotEmpty()) "$city, $country" else {
        city.takeIf { it.isNotEmpty() } ?: country.takeIf { it.isNotEmpty() }
    }
}

/**
 * Needs both id and senderID. Optional strings are trimmed, so whitespace-only values become null,
 * and createdAtMs is null when "created" cannot be parsed.
 */
internal fun JSONObject.toAppNotificationItem(): AppNotificationItem? {
    val id = optString("id").trim()
    val senderId = optString("senderID").trim()
    if (id.isEmpty() || senderId.isEmpty()) return null

    return AppNotificationItem(
        id = id,
        senderId = senderId,
        kind = AppNotificationKind.fromRaw(optString("kind")),
        createdAtMs = parseTimestampMs(opt("created")),
        eventId = optString("eventID").trim().ifEmpty { null },
        postId = optString("postID").trim().ifEmpty { null },
        commentId = optString("commentID").trim().ifEmpty { null },
        text = optString("text").trim().ifEmpty { null }
    )
}
