/*
 * Converts backend JSON for users, visited events and presence into the app's summary and profile
 * models, reading fields that may arrive under alternate keys or in several shapes. The user and
 * event mappers return null when the object has no non-blank id, then fall back through alternate
 * keys for avatar, verification flags and location. All location parsing goes through two private
 * helpers: one builds a label from an object, and the other reads a plain string that may hold a
 * serialized JSON object. Timestamps go through one parser that accepts numbers, numeric strings
 * or nested value objects and scales second-based values to milliseconds.
 */
package ru.talravia.core.network

import java.util.Locale
import org.json.JSONObject

internal fun JSONObject.toPublicUserSummary(): PublicUserSummary? {
    val id = optString("id").trim()
    if (id.isEmpty()) return null
    // "followers" may be a number, an object whose key count is used, or something else, in which
    // case "followersCount" is read with a default of 0; for example {"followers":{"a":1,"b":2}}
    // gives 2.
    val followersCount = when (val value = opt("followers")) {
        is Number -> value.toInt()
        else -> {
            val obj = optJSONObject("followers")
            obj?.length() ?: optInt("followersCount", 0)
        }
    }
    val followingCount = when (val value = opt("following")) {
        is Number -> value.toInt()
        else -> {
            val obj = optJSONObject("following")
            obj?.length() ?: optInt("followingCount", 0)
        }
    }
    val avatar = optString("avatarURL").ifBlank { optString("c_avatarURL") }.takeIf { it.isNotBlank() }
    // Location falls back in this order: an object under "location", a string under "location",
    // "cityAndCountry", then "city" and "country" joined as "City, Country"; if the result is
    // blank, location is null.
    val location = (opt("location") as? JSONObject)?.toLocationLabel()
        ?: (opt("location") as? String)?.toLocationLabel()
        ?: optString("cityAndCountry").trim().takeIf { it.isNotBlank() }
        ?: buildString {
            val city = optString("city").trim()
            val country = optString("country").trim()
            when {
                city.isNotEmpty() && country.isNotEmpty() -> append("$city, $country")
                city.isNotEmpty() -> append(city)
                country.isNotEmpty() -> append(country)
            }
        }.ifBlank { null }
    return PublicUserSummary(
        id = id,
        username = optString("username"),
        name = optString("name").ifBlank { null },
        bio = optString("bio").ifBlank { null },
        avatarUrl = avatar,
        isClosed = optBoolean("isClosed", false),
        isVerified = optBoolean("verified", false) || optBoolean("isVerified", false),
        isAdmin = optBoolean("isAdmin", false),
        followersCount = followersCount.coerceAtLeast(0),
        followingCount = followingCount.coerceAtLeast(0),
        location = location
    )
}

internal fun JSONObject.toEditableUserProfile(): EditableUserProfile? {
    val id = optString("id").trim()
    if (id.isEmpty()) return null
    val avatar = optString("avatarURL").ifBlank { optString("c_avatarURL") }.takeIf { it.isNotBlank() }
    val location = (opt("location") as? JSONObject)?.toLocationLabel()
        ?: (opt("location") as? String)?.toLocationLabel()
        ?: optString("cityAndCountry").trim().takeIf { it.isNotBlank() }
        ?: buildString {
            val city = optString("city").trim()
            val country = optString("country").trim()
            when {
                city.isNotEmpty() && country.isNotEmpty() -> append("$city, $country")
                city.isNotEmpty() -> append(city)
                country.isNotEmpty() -> append(country)
            }
        }.ifBlank { null }
    // The birthday may be a plain string or an object that holds it under "value"; a blank value
    // or any other type gives null.
    val birthday = when (val raw = opt("birthday")) {
        is JSONObject -> raw.optString("value").trim().ifBlank { null }
        is String -> raw.trim().ifBlank { null }
        else -> null
    }
    // A missing or unknown privacy value becomes "everyone".
    val callPrivacy = normalizePrivacyOption(
        raw = optString("callPrivacy").trim(),
        fallback = "everyone"
    )
    val messagePrivacy = normalizePrivacyOption(
        raw = optString("messagePrivacy").trim(),
        fallback = "everyone"
    )
    return EditableUserProfile(
        id = id,
        username = optString("username").trim(),
        email = optString("email").trim().ifBlank { null },
        phoneE164 = optString("phoneE164").trim().ifBlank { null },
        phoneVerified = optBoolean("phoneVerified", false),
        name = optString("name").trim().ifBlank { null },
        bio = optString("bio").ifBlank { null },
        avatarUrl = avatar,
        isVerified = optBoolean("verified", false) || optBoolean("isVerified", false),
        isAdmin = optBoolean("isAdmin", false),
        isBanned = optBoolean("isBanned", false),
        location = location,
        birthdayValue = birthday,
        isClosed = optBoolean("isClosed", false),
        hideOnlineStatus = optBoolean("hideOnlineStatus", false),
        hideReadReceipts = optBoolean("hideReadReceipts", false),
        callPrivacy = callPrivacy,
        messagePrivacy = messagePrivacy
    )
}

/**
 * JSON null, blank text and the literal "null" in any letter case all give null; any other value
 * is converted to text and trimmed, so " Busy " gives "Busy".
 */
internal fun normalizeOptionalDeniedReason(raw: Any?): String? {
    val value = when (raw) {
        null, JSONObject.NULL -> ""
        else -> raw.toString().trim()
    }
    if (value.isEmpty()) return null
    if (value.equals("null", ignoreCase = true)) return null
    return value
}

internal fun JSONObject.toVisitedEventSummary(): VisitedEventSummary? {
    val id = optString("id").trim()
    if (id.isEmpty()) return null

    // "start" may be a raw value or an object that holds it under "value", or under "timestamp"
    // when "value" is missing.
    val startValue = opt("start").let { raw ->
        if (raw is JSONObject) raw.opt("value") ?: raw.opt("timestamp") else raw
    }
    val startAtMs = parseEpochMsLikeValue(startValue)

    val imageUrl = optString("cMainImageURL").ifBlank { optString("mainImageURL") }
        .takeIf { it.isNotBlank() }
    // Unlike the user mappers, this has no separate city and country fallback, so an event without
    // these keys gets a null label.
    val locationLabel =
        (opt("location") as? JSONObject)?.toLocationLabel()
            ?: (opt("location") as? String)?.toLocationLabel()
            ?: optString("cityAndCountry").trim().takeIf { it.isNotBlank() }

    return VisitedEventSummary(
        id = id,
        name = optString("name").trim().ifBlank { "Event" },
        startMs = startAtMs,
        previewImageUrl = imageUrl,
        locationLabel = locationLabel
    )
}

/**
 * Matching ignores case and surrounding spaces, so " Mutuals " gives "mutuals"; any value outside
 * the four options returns the fallback.
 */
private fun normalizePrivacyOption(raw: String, fallback: String): String {
    val normalized = raw.trim().lowercase(Locale.ROOT)
    return when (normalized) {
        "nobody", "everyone", "following", "mutuals" -> normalized
        else -> fallback
    }
}

internal fun JSONObject.toUserPresenceStatus(): UserPresenceStatus {
    val isOnline = optBoolean("isOnline", false)
    val hideOnlineStatus = optBoolean("hideOnlineStatus", false)
    // "lastSeenMs" is tried before "lastSeen"; if neither can be parsed, the result is 0.
    val lastSeenMs = parseEpochMsLikeValue(opt("lastSeenMs"))
        ?: parseEpochMsLikeValue(opt("lastSeen"))
        ?: 0L
    return UserPresenceStatus(
        isOnline = isOnline,
        hideOnlineStatus = hideOnlineStatus,
        lastSeenMs = lastSeenMs.coerceAtLeast(0L)
    )
}

/**
 * Zero, negative and unparseable values return null, and fractions are truncated. For example,
 * 1700000000 is below 10^10, so it is taken as seconds and becomes 1700000000000, while
 * 1700000000000 is kept as it is.
 */
private fun parseEpochMsLikeValue(raw: Any?): Long? {
    val number = when (raw) {
        is Number -> raw.toDouble()
        is String -> raw.trim().toDoubleOrNull()
        is JSONObject -> parseEpochMsLikeValue(raw.opt("value"))?.toDouble()
        else -> null
    } ?: return null
    if (number <= 0.0) return null
    val ms = number.toLong()
    // Values below 10^10 are taken as seconds and converted to milliseconds.
    return if (ms < 10_000_000_000L) ms * 1000 else ms
}

/**
 * Prefers "name", then "cityAndCountry", then the city and country pair; returns null when all of
 * these are blank.
 */
private fun JSONObject.toLocationLabel(): String? {
    val name = optString("name").trim()
    if (name.isNotEmpty()) return name
    val cityAndCountry = optString("cityAndCountry").trim()
    if (cityAndCountry.isNotEmpty()) return cityAndCountry
    val city = optString("city").trim()
    val country = optString("country").trim()
    return when {
        city.isNotEmpty() && country.isNotEmpty() -> "$city, $country"
        city.isNotEmpty() -> city
        country.isNotEmpty() -> country
        else -> null
    }
}

private fun String.toLocationLabel(): String? {
    val trimmed = trim()
    if (trimmed.isEmpty()) return null
    // The location may arrive as a JSON object serialized into a (possibly quoted) string.
    val normalized = trimmed
        .removeSurrounding("\"")
        .replace("\\\"", "\"")
    // For example, "{\"city\":\"Oslo\"}" gives "Oslo". If parsing fails or finds no label, the
    // original trimmed string is returned, including any surrounding quotes.
    if (normalized.startsWith("{") && normalized.endsWith("}")) {
        val parsed = runCatching { JSONObject(normalized).toLocationLabel() }.getOrNull()
        if (!parsed.isNullOrBlank()) return parsed
    }
    return trimmed
}
