package ru.talravia.app

// Default content type for list items: none.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * With a Nothing? return type, null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
