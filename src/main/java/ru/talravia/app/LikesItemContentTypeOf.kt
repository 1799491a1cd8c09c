/*
 * Adapts a per-item content-type function into an index lookup over a fixed list.
 */
package ru.talravia.app

private class LikesItemContentTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
