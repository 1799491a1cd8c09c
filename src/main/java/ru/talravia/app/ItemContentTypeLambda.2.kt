/*
 * Holds a per-item content type function and a list, and gives an index's content type from the
 * item at that position.
 */
package ru.talravia.app

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
