/*
 * Orders live comments by createdAtMs, earliest first, using compareValues.
 */
package ru.talravia.core.network

import kotlin.comparisons.compareValues

class LiveCommentCreatedAtMsComparator : Comparator<LiveComment> {
    override fun compare(o1: LiveComment, o2: LiveComment): Int = compareValues(o1.createdAtMs, o2.createdAtMs)
}
