/*
 * Maps a list index to the content type of that item.
 */
package ru.talravia.app

class ItemContentTypeAt(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = contentType(items[index])
}
