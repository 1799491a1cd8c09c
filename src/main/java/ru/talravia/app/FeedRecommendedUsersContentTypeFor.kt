/*
 * Turns a per-item content-type function into a lookup by list index, reading the item at that
 * index from the list.
 */
package ru.talravia.app

private class FeedRecommendedUsersContentTypeFor(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
