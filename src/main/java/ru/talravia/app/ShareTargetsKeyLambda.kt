/*
 * Adapts a per-target key function to an index-based one by looking up the share target at that
 * index.
 */
package ru.talravia.app

private class ShareTargetsKeyLambda(
    private val key: (SearchMapShareTarget) -> Any,
    private val items: List<SearchMapShareTarget>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
