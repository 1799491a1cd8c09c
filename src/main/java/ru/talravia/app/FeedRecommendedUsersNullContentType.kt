/*
 * Content-type function that returns null for every item it receives.
 */
package ru.talravia.app

private class FeedRecommendedUsersNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
