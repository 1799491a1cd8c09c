package ru.talravia.app

// Default content type for feed items: none.
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun FeedItemsNoKey(item: Any?): Nothing? = null
