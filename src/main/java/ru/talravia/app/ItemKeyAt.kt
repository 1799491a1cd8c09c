/*
 * Turns a per-user key function into a lookup by list position; positions out of range throw.
 */
package ru.talravia.app

import ru.talravia.core.network.PublicUserSummary

class ItemKeyAt(
    private val key: (PublicUserSummary) -> Any,
    private val items: List<PublicUserSummary>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return (key(items[index]))
    }
}
