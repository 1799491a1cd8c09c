/*
 * Maps a list index to the key of the user at that position; bad indexes throw.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

class ItemKeyAt2(
    private val key: (PublicUserSummary) -> Any,
    private val items: List<PublicUserSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return (key(items[index]))
    }
}
