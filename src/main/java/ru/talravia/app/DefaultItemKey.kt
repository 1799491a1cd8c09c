package ru.talravia.app

// Default content type: every item yields null.
object DefaultItemKey : (@ParameterName(name = "item") Any?) -> Any? {
    /**
     * Null for every item puts all items under one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
