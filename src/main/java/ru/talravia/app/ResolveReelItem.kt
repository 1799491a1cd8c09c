/*
 * Fetches the resolved feed item for a post and stores it at the given index; a failed fetch
 * leaves that slot as it was.
 */
package ru.talravia.app

import ru.talravia.core.network.BackendReelsApi
import ru.talravia.core.network.ReelFeedItem

internal suspend fun resolveReelItem(
    reelsApi: BackendReelsApi,
    postId: String,
    userId: String,
    resolvedItemsByIndex: MutableList<ReelFeedItem?>,
    index: Int,
) {
    reelsApi
        .getReelFeedItemResolved(
            postId = postId,
            userId = userId.trim().takeIf { it.isNotBlank() },
        )
        .onSuccess { resolved -> resolvedItemsByIndex[index] = resolved }
}
