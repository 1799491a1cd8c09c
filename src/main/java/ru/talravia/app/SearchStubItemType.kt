package ru.talravia.app

import kotlin.jvm.internal.Lambda

import ru.talravia.core.network.HashtagSearchItem

internal class SearchStubItemType(
    private val items: List<HashtagSearchItem>,
) : Lambda<Any?>(1), (Int) -> Any? {
    // Hashtag rows use the default (null) content type.
    override fun invoke(index: Int): Any? {
        // This still throws on an out-of-range index before null is returned.
        items[index]
        return null
    }
}
