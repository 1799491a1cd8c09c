/*
 * A content-type function that returns null for every item.
 */
package ru.talravia.app

private object FeedLiveNullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
