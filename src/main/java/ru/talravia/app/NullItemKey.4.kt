package ru.talravia.app

/**
 * A single shared instance that returns null for every item, including null.
 */
object NullItemKey : (Any?) -> Any? {
    // Shared instance that yields null for every item.
    override fun invoke(item: Any?): Any? = null
}
