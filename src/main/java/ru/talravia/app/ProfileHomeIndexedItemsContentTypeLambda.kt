/*
 * Gives a null content type for each index, after reading items there, so an out-of-range index
 * throws.
 */
package ru.talravia.app

internal class ProfileHomeIndexedItemsContentTypeLambda(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
