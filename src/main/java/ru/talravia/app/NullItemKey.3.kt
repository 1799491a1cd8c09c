/*
 * A key function that returns null for every item.
 */
package ru.talravia.app

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
