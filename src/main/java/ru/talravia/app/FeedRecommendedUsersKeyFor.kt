/*
 * Turns a per-item key function into a lookup by list index.
 */
package ru.talravia.app

private class FeedRecommendedUsersKeyFor(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
