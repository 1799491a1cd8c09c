/*
 * Bundles the current user's name and avatar with feed posts and per-author handle and avatar
 * maps.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

data class FeedCacheSnapshot(
    val currentUsername: String,
    val currentAvatarUrl: String?,
    val posts: List<FeedPostPreview>,
    val authorHandles: Map<String, String>,
    val authorAvatars: Map<String, String>
)
