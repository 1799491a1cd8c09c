/*
 * Maps an index to the non-null key of the list item there.
 */
package ru.talravia.app

class ItemsKeyAt(private val key: (@ParameterName(name = "item") Any?) -> Any, private val items: List<Any?>) : (@ParameterName(name = "index") Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
