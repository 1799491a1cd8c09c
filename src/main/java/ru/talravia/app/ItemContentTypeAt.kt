/*
 * Adapts a per-user content-type function into a lookup by list index; an index outside items
 * throws.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

class ItemContentTypeAt(
    private val contentType: (PublicUserSummary) -> Any?,
    private val items: List<PublicUserSummary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
