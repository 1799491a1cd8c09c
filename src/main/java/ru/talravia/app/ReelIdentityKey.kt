package ru.talravia.app

import ru.talravia.core.network.ReelFeedItem

/** Prefix of the reel ids the server derives from a post id (`reel_post_<postId>`). */
private const val REEL_POST_ID_PREFIX = "reel_post_"

/**
 * The post a reel was made from: its trimmed source post id, else the post id inside a
 * `reel_post_<postId>` reel id, else null.
 */
internal fun sourcePostIdForReel(reel: ReelFeedItem): String? {
    reel.sourcePostId?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    val id = reel.id.trim()
    if (!id.startsWith(REEL_POST_ID_PREFIX)) return null
    return id.removePrefix(REEL_POST_ID_PREFIX).trim().ifEmpty { null }
}

/**
 * One key for every feed entry of the same video: the source post id when there is one, else the
 * reel id, so the same post shown twice counts once.
 */
internal fun reelIdentityKey(reel: ReelFeedItem): String = sourcePostIdForReel(reel) ?: reel.id.trim()
