package ru.talravia.app

// Default content type for list items: none.
object NullItemKey2 : (Any?) -> Nothing? {
    /**
     * Always null, so items share a single untyped content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
