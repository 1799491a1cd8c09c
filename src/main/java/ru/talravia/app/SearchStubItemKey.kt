/*
 * Turns a key function of index and hashtag into an index-only one by looking up items at that
 * index.
 */
package ru.talravia.app

import kotlin.jvm.internal.Lambda

import ru.talravia.core.network.HashtagSearchItem

internal class SearchStubItemKey(
    private val key: (Int, HashtagSearchItem) -> Any?,
    private val items: List<HashtagSearchItem>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
