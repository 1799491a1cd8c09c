/*
 * Applies contentType to the post at index; an out-of-range index throws.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

@Suppress("FunctionName")
internal fun FeedItemsContentType(
    index: Int,
    items: List<FeedPostPreview>,
    contentType: (FeedPostPreview) -> Any?,
): Any? = contentType(items[index])
