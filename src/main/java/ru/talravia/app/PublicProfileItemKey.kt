/*
 * Turns a key function of (index, item) into a key function of the index alone.
 */
package ru.talravia.app

class PublicProfileItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
