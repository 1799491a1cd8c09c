/*
 * Applies contentType to the recommended user at index; an out-of-range index throws.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

@Suppress("FunctionName")
internal fun RecommendedItemsContentType(
    index: Int,
    items: List<PublicUserSummary>,
    contentType: (PublicUserSummary) -> Any?,
): Any? = contentType(items[index])
