/*
 * Converts backend JSON objects into feed post previews, hashtag search items and post comments.
 * Each converter returns null when a required id or value is blank, so callers can drop bad
 * entries. For posts, the cleaned media URL list is built first. One media type per URL is then
 * derived from it, and those types pick the first video URL. Timestamps accept epoch-millisecond
 * numbers, numeric strings, ISO-8601 strings, or a wrapper object holding them under "value".
 */
package ru.talravia.core.network

import java.time.Instant
import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.toFeedPostPreview(): FeedPostPreview? {
    // optString yields an empty string for a missing key, so a missing or blank id rejects the
    // whole post.
    val id = optString("id").ifBlank { return null }

    // "created" may be a number, a numeric or ISO-8601 string, or an object with a "value" field
    val createdAt = when (val created = opt("created")) {
        is Number -> created.toLong()
        is String -> created.toLongOrNull() ?: runCatching { Instant.parse(created).toEpochMilli() }.getOrNull()
        is JSONObject -> when (val value = created.opt("value")) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
            else -> null
        }
        else -> null
    } ?: when (val createdAtRaw = opt("createdAt")) {
        is Number -> createdAtRaw.toLong()
        is String -> createdAtRaw.toLongOrNull()
            ?: runCatching { Instant.parse(createdAtRaw).toEpochMilli() }.getOrNull()
        else -> null
    }
    // URLs are trimmed and blank entries are dropped before the media types are aligned, so type
    // index i describes URL index i.
    val mediaUrls = optJSONArray("mediaURLs").toStringList()
        .map { it.trim() }
        .filter { it.isNotBlank() }
    val mediaTypes = parseMediaTypes(opt("mediaTypes"), mediaUrls)
    val primaryVideoUrl = resolvePrimaryVideoUrl(mediaUrls, mediaTypes)
    // The compressed miniature is preferred, then the plain miniature; if both are blank the
    // preview image is null.
    val thumb = optString("compressedMiniatureImageURL").ifBlank {
        optString("miniatureImageURL")
    }.takeIf { it.isNotBlank() }

    // createdAtMs stays null when neither "created" nor "createdAt" parses; missing or negative
    // counts become 0.
    return FeedPostPreview(
        id = id,
        authorId = optString("authorID"),
        description = optString("description"),
        createdAtMs = createdAt,
        likesCount = optInt("likesCount", 0).coerceAtLeast(0),
        commentsCount = optInt("commentsCount", 0).coerceAtLeast(0),
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        mediaTypes = mediaTypes,
        mediaUrls = mediaUrls,
        previewImageUrl = thumb,
        primaryVideoUrl = primaryVideoUrl,
        type = optString("type"),
        authorName = optString("authorName").takeIf { it.isNotBlank() },
    )
}

/**
 * Sources are tried in order: an array of tokens, then a compact string, then file extensions. An
 * array with no recognised tokens falls straight through to extension inference, because raw is
 * then not a String.
 */
private fun parseMediaTypes(raw: Any?, mediaUrls: List<String>): List<String> {
    val list = (raw as? JSONArray)?.toStringList()?.mapNotNull { token ->
        when (token.trim().lowercase()) {
            "video", "v" -> "video"
            "image", "i" -> "image"
            else -> null
        }
    }.orEmpty()
    if (list.isNotEmpty()) return alignMediaTypesWithUrls(list, mediaUrls)

    // Compact form: one character per media item, e.g. "ivv"
    val compact = (raw as? String)?.trim()?.lowercase().orEmpty()
    if (compact.isNotEmpty()) {
        // For example, "ivx" gives image, video; unknown characters are dropped.
        val parsed = compact.mapNotNull { ch ->
            when (ch) {
                'v' -> "video"
                'i' -> "image"
                else -> null
            }
        }
        if (parsed.isNotEmpty()) return alignMediaTypesWithUrls(parsed, mediaUrls)
    }

    if (mediaUrls.isEmpty()) return emptyList()
    return mediaUrls.map { url ->
        if (inferMediaTypeFromUrl(url) == "video") "video" else "image"
    }
}

/**
 * Types are truncated or padded to the URL count. For example, types [video] with URLs [a.jpg,
 * b.mp4] become [video, video]. With no URLs, the types are returned unchanged.
 */
private fun alignMediaTypesWithUrls(mediaTypes: List<String>, mediaUrls: List<String>): List<String> {
    if (mediaUrls.isEmpty()) return mediaTypes
    if (mediaTypes.size == mediaUrls.size) return mediaTypes
    if (mediaTypes.size > mediaUrls.size) return mediaTypes.take(mediaUrls.size)
    val merged = mediaTypes.toMutableList()
    while (merged.size < mediaUrls.size) {
        // merged.size is the index of the first URL that still lacks a type.
        val fallback = inferMediaTypeFromUrl(mediaUrls[merged.size])
        merged.add(fallback)
    }
    return merged
}

private fun inferMediaTypeFromUrl(url: String): String {
    val lower = url.trim().lowercase()
    // contains rather than endsWith, so "clip.MP4?x=1" still counts as video after lowercasing.
    val looksLikeVideo = listOf(".mp4", ".mov", ".m4v", ".webm").any { lower.contains(it) }
    return if (looksLikeVideo) "video" else "image"
}

private fun resolvePrimaryVideoUrl(mediaUrls: List<String>, mediaTypes: List<String>): String? {
    if (mediaUrls.isEmpty()) return null
    // zip stops at the shorter list; if no URL is typed video, the extension scan below is the
    // fallback.
    val byType = mediaUrls.zip(mediaTypes).firstOrNull { (_, type) -> type == "video" }?.first
    if (!byType.isNullOrBlank()) return byType
    return mediaUrls.firstOrNull { inferMediaTypeFromUrl(it) == "video" }
}

internal fun JSONObject.toHashtagSearchItem(): HashtagSearchItem? {
    // For example, " #Travel " becomes "travel".
    val cleanValue = optString("hashtag")
        .trim()
        .removePrefix("#")
        .trim()
        .lowercase()
    if (cleanValue.isEmpty()) return null

    // A non-numeric string count becomes 0, a fractional number is truncated by toInt, and a
    // negative count is clamped to 0.
    val usesCount = when (val count = opt("count")) {
        is Number -> count.toInt()
        is String -> count.toIntOrNull()
        else -> null
    } ?: 0

    return HashtagSearchItem(
        hashtag = cleanValue,
        count = usesCount.coerceAtLeast(0)
    )
}

internal fun JSONObject.toPostCommentItem(postId: String): PostCommentItem? {
    val id = optString("id").trim().ifBlank { return null }
    val senderId = optString("senderID").trim().ifBlank { return null }
    // Unlike posts, an unparseable or missing timestamp becomes 0 rather than null.
    val createdMs = when (val created = opt("created")) {
        is Number -> created.toLong()
        is String -> created.toLongOrNull()
            ?: runCatching { Instant.parse(created).toEpochMilli() }.getOrDefault(0L)
        is JSONObject -> when (val value = created.opt("value")) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull()
                ?: runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)
            else -> 0L
        }
        else -> 0L
    }
    // A reply preview exists only when both the parent id and the parent sender id are non-blank;
    // the parent text may be empty.
    val replyTo =
        optString("parentCommentID").trim().takeIf { it.isNotEmpty() }?.let { parentId ->
            optString("parentCommentSenderID").trim().takeIf { it.isNotEmpty() }?.let { parentSenderId ->
                CommentReplyPreview(
                    parentCommentID = parentId,
                    senderID = parentSenderId,
                    text = optString("parentCommentText")
                )
            }
        }
    return PostCommentItem(
        id = id,
        postId = optString("postID").ifBlank { postId }.trim(),
        senderId = senderId,
        text = optString("text"),
        createdAtMs = createdMs.coerceAtLeast(0),
        replyPreview = replyTo
    )
}

/**
 * For example, nowMs 1700 yields something like "c_1700_482913"; the suffix always has six digits.
 */
internal fun buildCommentId(nowMs: Long): String = "c_${nowMs}_${(100_000..999_999).random()}"
