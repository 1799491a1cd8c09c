/*
 * Describes a posts sheet opened at startIndex, with optional callbacks for post deletion and
 * update.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

internal data class OpenPostsSheetState(
    val posts: List<FeedPostPreview>,
    val startIndex: Int,
    val onPostDeleted: ((String) -> Unit)? = null,
    val onPostUpdated: ((FeedPostPreview) -> Unit)? = null,
)
