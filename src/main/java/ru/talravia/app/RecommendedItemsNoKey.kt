package ru.talravia.app

// Default content type for recommended user items: none.
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun RecommendedItemsNoKey(item: Any?): Nothing? = null
