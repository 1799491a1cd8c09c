/*
 * Orders live comments by createdAtMs ascending, so earlier comments sort first.
 */
package ru.talravia.app

import ru.talravia.core.network.LiveComment

class CreatedAtComparator : Comparator<LiveComment> {
    override fun compare(a: LiveComment, b: LiveComment): Int = compareValues(a.createdAtMs, b.createdAtMs)
}
