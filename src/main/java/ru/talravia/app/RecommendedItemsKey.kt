/*
 * Returns key for the user at index; an out-of-range index throws.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

@Suppress("FunctionName")
internal fun RecommendedItemsKey(
    index: Int,
    items: List<PublicUserSummary>,
    key: (PublicUserSummary) -> Any,
): Any = key(items[index])
