/*
 * Maps an index to the content type of that list item.
 */
package ru.talravia.app

private class LazyItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
