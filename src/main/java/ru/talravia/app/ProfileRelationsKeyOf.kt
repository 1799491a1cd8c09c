/*
 * Adapts an item-based key lambda into a lookup by list index.
 */
package ru.talravia.app

private class ProfileRelationsKeyOf(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
