/*
 * Compares two live comments by createdAtMs alone, giving ascending time order with earlier
 * comments first.
 */
package ru.talravia.app

import java.util.Comparator

import kotlin.comparisons.compareValues

import ru.talravia.core.network.LiveComment

internal class CommentByCreatedAtWatch : Comparator<LiveComment> {
    override fun compare(a: LiveComment, b: LiveComment): Int {
        return compareValues(a.createdAtMs, b.createdAtMs)
    }
}
