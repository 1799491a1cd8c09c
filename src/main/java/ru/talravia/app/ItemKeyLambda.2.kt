package ru.talravia.app

/**
 * The index must be within items. For items ["a","b"], index 1 returns key("b").
 */
class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    // Maps an index to the key of the item at that position.
    override fun invoke(index: Int): Any = key(items[index])
}
