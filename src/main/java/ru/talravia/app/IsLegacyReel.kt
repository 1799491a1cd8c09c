package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

/**
 * True for a post that is a single video, which a profile grid opens as a reel rather than as a
 * post.
 */
internal fun isLegacyReel(post: FeedPostPreview): Boolean =
    post.mediaTypes.size <= 1 &&
        (!post.primaryVideoUrl.isNullOrBlank() || post.mediaTypes.firstOrNull().equals("video", ignoreCase = true))
