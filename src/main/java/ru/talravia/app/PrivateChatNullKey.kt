/*
 * A key function that returns null for every item it is given.
 */
package ru.talravia.app

internal object PrivateChatNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
