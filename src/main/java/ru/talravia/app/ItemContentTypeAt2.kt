/*
 * Index-based content-type lookup over a user list that delegates to contentType; out-of-range
 * indexes throw.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

class ItemContentTypeAt2(
    private val contentType: (PublicUserSummary) -> Any?,
    private val items: List<PublicUserSummary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
