/*
 * Adapts a per-target content-type function to an index-based one by reading the share target at
 * that index.
 */
package ru.talravia.app

private class ShareTargetsContentTypeLambda(
    private val contentType: (SearchMapShareTarget) -> Any?,
    private val items: List<SearchMapShareTarget>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
