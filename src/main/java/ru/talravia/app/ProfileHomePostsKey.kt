/*
 * Turns an (index, row) key function into an index-only lookup for the list's row keys.
 */
package ru.talravia.app

import ru.talravia.core.network.FeedPostPreview

private class ProfileHomePostsKey(
    private val key: (Int, List<FeedPostPreview>) -> Any,
    private val items: List<List<FeedPostPreview>>,
) {
    operator fun invoke(index: Int): Any = key(index, items[index])
}
