/*
 * Returns key for the post at index; an out-of-range index throws.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

@Suppress("FunctionName")
internal fun FeedItemsKey(
    index: Int,
    items: List<FeedPostPreview>,
    key: (FeedPostPreview) -> Any,
): Any = key(items[index])
