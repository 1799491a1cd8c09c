/*
 * Keeps the wrapped comparator's order and, only when it returns 0, puts the larger messageId
 * first; for example, equal times with ids 5 and 9 give 9 first.
 */
package ru.talravia.app

private class ThenByMessageIdDescendingComparator(
  private val comparator: Comparator<ChatSearchMessageHit>,
) : Comparator<ChatSearchMessageHit> {
  override fun compare(a: ChatSearchMessageHit, b: ChatSearchMessageHit): Int {
        val c = comparator.compare(a, b)
        return if (c != 0) c else compareValues(b.messageId, a.messageId)
  }
}
