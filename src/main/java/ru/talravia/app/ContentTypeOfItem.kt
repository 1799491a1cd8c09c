package ru.talravia.app

/** Maps an item index to the content type of the item at that index. */
class ContentTypeOfItem<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The content type function gets the element, not its index.
        return contentType(items[index])
    }
}
