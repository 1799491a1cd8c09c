/*
 * Adapts an index to a key by calling key with both the index and the item at it.
 */
package ru.talravia.app

internal class ProfileHomeIndexedItemsKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
