package ru.talravia.app

/** Default content type of a list item: none. */
object DefaultContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        // Null for every item, whatever its value.
        return null
    }
}
