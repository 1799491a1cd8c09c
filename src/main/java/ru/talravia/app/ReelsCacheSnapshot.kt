/*
 * Bundles a reel feed list with two string-to-string lookup maps.
 */
package ru.talravia.app

import ru.talravia.core.network.ReelFeedItem

data class ReelsCacheSnapshot(
    val reels: List<ReelFeedItem>,
    val authorHandles: Map<String, String>,
    val authorAvatars: Map<String, String>,
)
