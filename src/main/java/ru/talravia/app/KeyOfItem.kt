package ru.talravia.app

/** Maps an item index to the key of the item at that index. */
class KeyOfItem<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // The key function gets the element, not its index.
        return key(items[index])
    }
}
