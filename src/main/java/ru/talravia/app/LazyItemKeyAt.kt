/*
 * Maps an index to the key computed from that list item.
 */
package ru.talravia.app

private class LazyItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
