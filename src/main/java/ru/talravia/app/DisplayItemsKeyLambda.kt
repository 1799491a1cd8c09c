/*
 * Adapts a per-item key function to an index-based one by reading the display item at that index.
 */
package ru.talravia.app

private class DisplayItemsKeyLambda(
    private val key: (SearchMapDisplayItem) -> Any,
    private val items: List<SearchMapDisplayItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
