/*
 * Helpers that tell reel IDs apart from post IDs and turn a backend JSON object into a
 * ReelFeedItem. buildPostIdCandidatesForReelLookup uses looksLikePostId and the "reel_post_"
 * prefix that normalizeReelIdFromPostId writes to recover post IDs from either form. isHttp404
 * reads the "HTTP <code>" message text that the request functions raise on non-2xx replies.
 */
package ru.talravia.core.network

import org.json.JSONObject

/**
 * A value counts as a post ID when it is non-blank and does not start with "reel_" in any letter
 * case, so "42" passes and "reel_post_42" does not.
 */
internal fun looksLikePostId(value: String): Boolean {
    val v = value.trim()
    if (v.isEmpty()) return false
    return !v.startsWith("reel_", ignoreCase = true)
}

internal fun normalizeReelIdFromPostId(postId: String): String {
    // Characters other than ASCII letters, digits, underscore and hyphen become underscores, so "
    // a/b " gives "reel_post_a_b"; blank input falls back to the current epoch milliseconds.
    val safe = postId.trim().replace(Regex("[^a-zA-Z0-9_-]"), "_").ifEmpty { System.currentTimeMillis().toString() }
    return "reel_post_$safe"
}

/**
 * The raw value comes first when it looks like a post ID, then the part after the prefix: "42"
 * gives ["42"], "reel_post_42" gives ["42"], and "reel_x" gives an empty list.
 */
internal fun buildPostIdCandidatesForReelLookup(value: String): List<String> {
    val raw = value.trim()
    if (raw.isEmpty()) return emptyList()
    val candidates = mutableListOf<String>()
    if (looksLikePostId(raw)) candidates += raw
    if (raw.startsWith("reel_post_", ignoreCase = true)) {
        val stripped = raw.substring("reel_post_".length).trim()
        if (stripped.isNotEmpty()) candidates += stripped
    }
    return candidates.distinct()
}

internal fun isHttp404(error: Throwable?): Boolean {
    if (error == null) return false
    // This matches message text only, so any error whose message contains "HTTP 404" counts,
    // whatever its type.
    return (error.message ?: "").contains("HTTP 404", ignoreCase = true)
}

internal fun JSONObject.toReelFeedItem(): ReelFeedItem? {
    val id = optString("id").trim()
    if (id.isEmpty()) return null
    // Several key spellings are tried in order, and an item without an ID or author is dropped.
    val userId = optString("userID").ifBlank { optString("userId") }.ifBlank { optString("authorID") }.trim()
    if (userId.isEmpty()) return null

    val hlsUrl = optString("hlsUrl").ifBlank { optString("hlsURL") }.ifBlank { optString("videoHlsURL") }.trim()
    val videoUrl = optString("videoUrl").ifBlank { optString("videoURL") }.trim()
    // HLS is preferred over the plain video URL, and the item is dropped when neither is present.
    val playableUrl = hlsUrl.ifEmpty { videoUrl }
    if (playableUrl.isEmpty()) return null

    // A blank source post ID becomes null rather than an empty string.
    val sourcePostId = optString("sourcePostID").ifBlank { optString("sourcePostId") }.ifBlank { optString("postID") }.trim().ifBlank { null }
    val description = optString("description")
    val createdAt = optString("createdAt").ifBlank { null }
    return ReelFeedItem(
        id = id,
        userId = userId,
        sourcePostId = sourcePostId,
        description = description,
        createdAt = createdAt,
        likesCount = optInt("likesCount", 0).coerceAtLeast(0),
        commentsCount = optInt("commentsCount", 0).coerceAtLeast(0),
        viewsCount = optInt("viewsCount", 0).coerceAtLeast(0),
        previewImageUrl = optString("previewImage").ifBlank { null },
        playbackUrl = playableUrl,
        viewerLiked = optJSONObject("viewerState")?.optBoolean("liked", false) ?: false,
        viewerFollowingAuthor = optJSONObject("viewerState")?.optBoolean("followingAuthor", false) ?: false
    )
}
