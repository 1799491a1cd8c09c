package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

/**
 * A post counts as a video when it carries a primary video URL or any of its media is typed as a
 * video ("video", or "v" in the compact form).
 */
internal fun FeedPostPreview.isVideoPost(): Boolean =
    !primaryVideoUrl.isNullOrBlank() ||
        mediaTypes.any { it.trim().lowercase().let { type -> type == "video" || type == "v" } }

/** Argument form of [isVideoPost]. */
@JvmName("isVideoPostOf")
internal fun isVideoPost(post: FeedPostPreview): Boolean = post.isVideoPost()
