/*
 * Adapts an item-based key function to an index by reading items at that index.
 */
package ru.talravia.app

internal class ProfileHomeItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
