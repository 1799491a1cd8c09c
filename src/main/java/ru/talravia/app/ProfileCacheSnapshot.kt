/*
 * Pairs an optional public user summary with a list of that profile's feed post previews.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview
import ru.talravia.core.network.PublicUserSummary

data class ProfileCacheSnapshot(
    val profile: PublicUserSummary?,
    val posts: List<FeedPostPreview>
)
