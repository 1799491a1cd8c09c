/*
 * Adapts a per-item content-type function to an index-based one by looking up the item in the
 * display-item list.
 */
package ru.talravia.app

private class DisplayItemsContentTypeLambda(
    private val contentType: (SearchMapDisplayItem) -> Any?,
    private val items: List<SearchMapDisplayItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
