/*
 * Adapts an item-based content-type lambda into a lookup by list index.
 */
package ru.talravia.app

private class ProfileRelationsContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
