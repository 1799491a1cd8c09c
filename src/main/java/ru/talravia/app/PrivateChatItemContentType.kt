/*
 * Turns an item-based content-type function into an index-based lookup for lazy list rows.
 */
package ru.talravia.app

private class PrivateChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
