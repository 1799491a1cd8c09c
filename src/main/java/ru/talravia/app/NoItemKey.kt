package ru.talravia.app

// Default per-item value for lazy list items: always null.
object NoItemKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null.
     */
    override fun invoke(item: Any?): Any? = null
}
